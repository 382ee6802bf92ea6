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
 * Mute counterpart of CheckBanCommand. It omits the creation date line.
 */
public final class CheckMuteCommand implements CommandExecutor {

    private final LordaRiaBukkit plugin;

    public CheckMuteCommand(LordaRiaBukkit plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("lordaria.staff")) {
            sender.sendMessage(msg("no-permission"));
            return true;
        }
        if (args.length < 1) {
            sender.sendMessage(colorize(msg("prefix") + " &cUso: /checkmute <player>"));
            return true;
        }
        OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
        // The result arrives off-thread, and messages are sent back on the main thread via
        // runTask.
        plugin.getPunishmentService().fetchActiveMute(target.getUniqueId()).thenAccept(mute -> Bukkit.getScheduler().runTask(plugin, () -> {
            if (mute == null) {
                sender.sendMessage(msg("mute-not-found"));
                return;
            }
            sender.sendMessage(plugin.getMessage("checkmute-header").replace("%player%", target.getName()));
            sender.sendMessage(colorize("&7Motivo: &f" + mute.getReasonMessage()));
            sender.sendMessage(colorize("&7Staff: &f" + mute.getStaffName()));
            // Total duration is expiresAt minus createdAt, for example 86400000 ms for a one-day
            // mute.
            sender.sendMessage(colorize("&7Durata: &f" + (mute.isPermanent() ? "Permanente" : TimeUtil.formatRemaining(mute.getExpiresAt() - mute.getCreatedAt()))));
            sender.sendMessage(colorize("&7Tempo rimanente: &f" + TimeUtil.formatRemaining(mute.getRemainingMillis())));
            sender.sendMessage(colorize("&7Scadenza: &f" + (mute.isPermanent() ? "Mai" : new Date(mute.getExpiresAt()))));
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
