package com.lordaria.bukkit.commands;

import com.lordaria.bukkit.LordaRiaBukkit;
import com.lordaria.core.util.ColorUtils;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Lists accounts sharing the current IP of an online player.
 */
public final class DupeIpCommand implements CommandExecutor {

    private final LordaRiaBukkit plugin;

    public DupeIpCommand(LordaRiaBukkit plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("lordaria.staff")) {
            sender.sendMessage(msg("no-permission"));
            return true;
        }
        if (args.length < 1) {
            sender.sendMessage(colorize(msg("prefix") + " &cUso: /dupeip <player>"));
            return true;
        }
        OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
        Player online = Bukkit.getPlayer(target.getUniqueId());
        // The IP is taken only from a live connection. An offline target or a null address ends
        // the command with the message below.
        String ip = online != null && online.getAddress() != null ? online.getAddress().getAddress().getHostAddress() : null;
        if (ip == null) {
            sender.sendMessage(colorize(msg("prefix") + " &cIl giocatore deve essere online, oppure implementa la lettura IP da lordaria_players."));
            return true;
        }
        // Each entry is read as a pair: index 0 is shown in parentheses and index 1 as the name.
        // An empty list gets its own reply.
        plugin.getPunishmentService().fetchAccountsByIp(ip).thenAccept(accounts -> Bukkit.getScheduler().runTask(plugin, () -> {
            sender.sendMessage(plugin.getMessage("dupeip-header").replace("%player%", target.getName()));
            if (accounts.isEmpty()) {
                sender.sendMessage(colorize("&7Nessun account collegato trovato."));
                return;
            }
            for (String[] account : accounts) {
                sender.sendMessage(colorize("&7- &f" + account[1] + " &8(" + account[0] + ")"));
            }
        })).exceptionally(ex -> {
            Bukkit.getScheduler().runTask(plugin, () -> sender.sendMessage(colorize(msg("prefix") + " &cErrore: " + ex.getMessage())));
            return null;
        });
        return true;
    }

    private String msg(String key) {
        return plugin.getMessage(key);
    }

    private String colorize(String text) {
        return ColorUtils.colorize(text, plugin.isHexSupported());
    }
}
