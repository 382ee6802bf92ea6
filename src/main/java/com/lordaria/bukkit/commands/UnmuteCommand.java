package com.lordaria.bukkit.commands;

import com.lordaria.bukkit.LordaRiaBukkit;

/**
 * Lifts the active mute of a name, with the shared UnbanCommand logic.
 */
public final class UnmuteCommand extends UnbanCommand {

    public UnmuteCommand(LordaRiaBukkit plugin) {
        // Passing true switches every service call and message key to the mute variant.
        super(plugin, true);
    }
}
