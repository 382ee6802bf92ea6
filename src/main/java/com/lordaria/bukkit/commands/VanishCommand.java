/*
 * Toggles a player's vanish state through the plugin's vanish manager and replies with a colorized
 * result message. Console senders and players without the staff permission are refused before any
 * state changes.
 */
package com.lordaria.bukkit.commands;

import com.lordaria.bukkit.LordaRiaBukkit;
import com.lordaria.core.util.ColorUtils;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class VanishCommand implements CommandExecutor {

    private final LordaRiaBukkit plugin;

    public VanishCommand(final LordaRiaBukkit plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(final CommandSender sender, final Command command,
                             final String label, final String[] args) {
        // Checked before the permission test so that the cast to Player below cannot fail.
        // Non-players get a fixed message, not a configured one.
        if (!(sender instanceof Player)) {
            sender.sendMessage(colorize("&cSolo i giocatori possono usare questo comando."));
            return true;
        }
        if (!sender.hasPermission("lordaria.staff")) {
            sender.sendMessage(this.plugin.getMessage("no-permission"));
            return true;
        }

        final Player player = (Player) sender;
        // toggle returns the new state, where true means now vanished, and that value picks the
        // reply below.
        final boolean nowVanished = this.plugin.getVanishManager().toggle(player);
        player.sendMessage(colorize(this.plugin.getMessage("prefix")
            + (nowVanished
                ? " &aVanish attivato. &7Ora sei invisibile ai giocatori."
                : " &cVanish disattivato. &7Ora sei di nuovo visibile.")));
        return true;
    }

    private String colorize(final String text) {
        return ColorUtils.colorize(text, this.plugin.isHexSupported());
    }
}
