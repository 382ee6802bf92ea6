/*
 * Handles /tpto for staff players. A target online on this server is reached with a direct
 * teleport. Otherwise the command publishes a teleport request on the sync channel and tells the
 * sender the request is pending. The request carries the staff member's UUID and name, the typed
 * target name and this server's name.
 */
package com.lordaria.bukkit.commands;

import com.lordaria.bukkit.LordaRiaBukkit;
import com.lordaria.core.sync.SyncPacket;
import com.lordaria.core.util.ColorUtils;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Teleports the sender to a player, here or on another server of the network.
 */
public final class TpToCommand implements CommandExecutor {

    private final LordaRiaBukkit plugin;

    public TpToCommand(LordaRiaBukkit plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("lordaria.staff")) {
            sender.sendMessage(msg("no-permission"));
            return true;
        }
        // Only a player can be teleported, so the console is refused before the argument count is
        // checked.
        if (!(sender instanceof Player)) {
            sender.sendMessage(colorize("&cSolo i giocatori possono usare questo comando."));
            return true;
        }
        if (args.length < 1) {
            sender.sendMessage(colorize(msg("prefix") + " &cUso: /tpto <player>"));
            return true;
        }
        Player staff = (Player) sender;
        // null means the target is not on this server, not that they are offline across the
        // network.
        Player target = Bukkit.getPlayerExact(args[0]);
        if (target != null) {
            staff.teleport(target.getLocation());
            sender.sendMessage(msg("tpto-done").replace("%player%", target.getName()));
            return true;
        }
        // The server holding the target queues the teleport and answers with a TP_SWITCH packet.
        plugin.getSyncTransmitter().send(SyncPacket.tpRequest(staff.getUniqueId().toString(), staff.getName(), args[0], plugin.getServerName()));
        // Confirms the request only; the teleport itself has not happened yet when this message is
        // sent.
        sender.sendMessage(msg("tpto-request").replace("%player%", args[0]));
        return true;
    }

    private String msg(String key) {
        return plugin.getMessage(key);
    }

    private String colorize(String text) {
        return ColorUtils.colorize(text, plugin.isHexSupported());
    }
}
