package com.lordaria.bukkit.commands;

import com.lordaria.bukkit.LordaRiaBukkit;
import com.lordaria.core.util.ColorUtils;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Toggles staff chat for the sender. Console is refused because the toggle is keyed by player
 * UUID.
 */
public final class StaffChatCommand implements CommandExecutor {

    private final LordaRiaBukkit plugin;

    public StaffChatCommand(LordaRiaBukkit plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(colorize("&cSolo i giocatori possono usare questo comando."));
            return true;
        }
        if (!sender.hasPermission("lordaria.staff")) {
            sender.sendMessage(plugin.getMessage("no-permission"));
            return true;
        }
        Player player = (Player) sender;
        // toggle returns the new state, true meaning enabled. The reply below is chosen from it.
        boolean nowEnabled = plugin.getStaffChatManager().toggle(player.getUniqueId());
        player.sendMessage(colorize(plugin.getMessage("prefix") + (nowEnabled
                ? " &aStaffchat attivata. &7I tuoi messaggi in chat andranno solo allo staff."
                : " &cStaffchat disattivata. &7Torni a scrivere in chat pubblica.")));
        return true;
    }

    private String colorize(String text) {
        return ColorUtils.colorize(text, plugin.isHexSupported());
    }
}
