package com.lordaria.bukkit.commands;

import com.lordaria.bukkit.LordaRiaBukkit;
import com.lordaria.core.util.ColorUtils;
import com.lordaria.core.util.TimeUtil;

import java.util.Date;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * Shows the active ban for a name, whether or not that player is online.
 */
public final class CheckBanCommand implements CommandExecutor {

    private final LordaRiaBukkit plugin;

    public CheckBanCommand(LordaRiaBukkit plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("lordaria.staff")) {
            sender.sendMessage(msg("no-permission"));
            return true;
        }
        if (args.length < 1) {
            sender.sendMessage(colorize(msg("prefix") + " &cUso: /checkban <player>"));
            return true;
        }
        // Bukkit resolves any name to an OfflinePlayer, so an unknown name simply yields no ban.
        OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
        // The fetch completes off the main thread. Replies are moved back with runTask, so Bukkit
        // API calls happen on the main thread.
        plugin.getPunishmentService().fetchActiveBan(target.getUniqueId()).thenAccept(ban -> Bukkit.getScheduler().runTask(plugin, () -> {
            if (ban == null) {
                sender.sendMessage(msg("ban-not-found"));
                return;
            }
            sender.sendMessage(plugin.getMessage("checkban-header").replace("%player%", target.getName()));
            sender.sendMessage(colorize("&7Motivo: &f" + ban.getReasonMessage()));
            sender.sendMessage(colorize("&7Staff: &f" + ban.getStaffName()));
            sender.sendMessage(colorize("&7Data: &f" + new Date(ban.getCreatedAt())));
            // Total length is expiry minus creation. For example, created at 1000 and expiring at
            // 3601000 gives 3600000 ms, which is one hour.
            sender.sendMessage(colorize("&7Durata: &f" + (ban.isPermanent() ? "Permanente" : TimeUtil.formatRemaining(ban.getExpiresAt() - ban.getCreatedAt()))));
            sender.sendMessage(colorize("&7Tempo rimanente: &f" + TimeUtil.formatRemaining(ban.getRemainingMillis())));
            sender.sendMessage(colorize("&7Scadenza: &f" + (ban.isPermanent() ? "Mai" : new Date(ban.getExpiresAt()))));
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
