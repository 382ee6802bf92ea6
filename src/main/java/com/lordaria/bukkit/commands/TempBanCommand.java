package com.lordaria.bukkit.commands;

import com.lordaria.bukkit.LordaRiaBukkit;
import com.lordaria.core.model.PunishmentReason;
import com.lordaria.core.util.ColorUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Bans a player using a reason preset from config. The preset decides the duration, so no time
 * argument is accepted.
 */
public final class TempBanCommand implements CommandExecutor, TabCompleter {

    private final LordaRiaBukkit plugin;

    public TempBanCommand(LordaRiaBukkit plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("lordaria.staff")) {
            sender.sendMessage(msg("no-permission"));
            return true;
        }
        if (args.length < 2) {
            sender.sendMessage(colorize(msg("prefix") + " &cUso: /tempban <player> <motivo>"));
            return true;
        }

        String targetName = args[0];
        // Upper-cased to match the keys stored by loadReasons.
        String reasonKey = args[1].toUpperCase();
        OfflinePlayer target = Bukkit.getOfflinePlayer(targetName);
        // Rejects names that never joined and are not online, since getOfflinePlayer accepts any
        // name.
        if (target.getUniqueId() == null || (!target.hasPlayedBefore() && !target.isOnline())) {
            sender.sendMessage(msg("player-not-found"));
            return true;
        }

        PunishmentReason reason = plugin.getCoreConfig().getBanReason(reasonKey);
        if (reason == null) {
            // Lists the valid keys, in upper case, in the error reply.
            String available = String.join(", ", plugin.getCoreConfig().banReasons.keySet());
            sender.sendMessage(msg("invalid-reason").replace("%reasons%", available));
            return true;
        }

        // Console and other non-player senders are recorded with the all-zero UUID.
        UUID staffUuid = sender instanceof Player ? ((Player) sender).getUniqueId() : new UUID(0L, 0L);
        String staffName = sender.getName();
        String ip = null;
        // The IP is captured only while the target is online. Otherwise null is passed to the
        // service.
        Player online = Bukkit.getPlayer(target.getUniqueId());
        if (online != null) {
            ip = online.getAddress() != null ? online.getAddress().getAddress().getHostAddress() : null;
        }

        plugin.getPunishmentService().ban(
                target.getUniqueId(),
                target.getName(),
                reasonKey,
                staffUuid,
                staffName,
                ip
        ).thenAccept(punishment -> Bukkit.getScheduler().runTask(plugin, () -> {
            sender.sendMessage(colorize(msg("ban-applied")
                    .replace("%player%", target.getName())
                    .replace("%reason%", reason.getMessage())));

            // The player object was captured before the async ban, so it may already have logged
            // out when this runs.
            if (online != null) {
                online.kickPlayer(colorize(msg("ban-screen")
                        .replace("%motivo%", reason.getMessage())
                        .replace("%staff%", staffName)
                        .replace("%durata%", punishment.isPermanent() ? "Permanente" : reason.getDurationRaw())
                        .replace("%scadenza%", punishment.isPermanent() ? "Mai" : new Date(punishment.getExpiresAt()).toString())));
            }

            broadcastStaff("BAN", staffName, target.getName());
        })).exceptionally(ex -> {
            Bukkit.getScheduler().runTask(plugin, () -> sender.sendMessage(colorize(msg("prefix") + " &cErrore: " + ex.getMessage())));
            return null;
        });
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Senders without permission get no suggestions, which keeps names and reasons hidden from
        // them.
        if (!sender.hasPermission("lordaria.staff")) {
            return new ArrayList<>();
        }
        if (args.length == 1) {
            return Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .filter(name -> name.toLowerCase().startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }
        if (args.length == 2) {
            return plugin.getCoreConfig().banReasons.keySet().stream()
                    .filter(key -> key.toLowerCase().startsWith(args[1].toLowerCase()))
                    .collect(Collectors.toList());
        }
        return new ArrayList<>();
    }

    /**
     * The broadcast goes to everyone with lordaria.message. %server% is this server's name on the proxy.
     * TempMuteCommand and UnbanCommand send theirs through it too.
     */
    void broadcastStaff(String action, String staff, String target) {
        String message = msg("staff-broadcast")
                .replace("%staff%", staff)
                .replace("%azione%", action)
                .replace("%player%", target)
                .replace("%server%", plugin.getServerName());
        Bukkit.getOnlinePlayers().stream()
                .filter(player -> player.hasPermission("lordaria.message"))
                .forEach(player -> player.sendMessage(colorize(message)));
    }

    private String msg(String key) {
        return plugin.getMessage(key);
    }

    private String colorize(String text) {
        return ColorUtils.colorize(text, plugin.isHexSupported());
    }
}
