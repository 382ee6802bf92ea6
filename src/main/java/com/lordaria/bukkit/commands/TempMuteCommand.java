/*
 * Handles /tempmute and its tab completion. The command checks permission and arguments, resolves
 * the target by name and validates the preset key against the mute reasons. It then hands the mute
 * to PunishmentService and reports back when the future completes. The replies, the target's
 * notice and the staff broadcast are scheduled onto the server's main thread, because the future
 * finishes on the service's executor.
 */
package com.lordaria.bukkit.commands;

import com.lordaria.bukkit.LordaRiaBukkit;
import com.lordaria.core.model.PunishmentReason;
import com.lordaria.core.util.ColorUtils;
import com.lordaria.core.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Mute counterpart of TempBanCommand. The mute preset decides the duration.
 */
public final class TempMuteCommand implements CommandExecutor, TabCompleter {

    private final LordaRiaBukkit plugin;

    public TempMuteCommand(LordaRiaBukkit plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("lordaria.staff")) {
            sender.sendMessage(msg("no-permission"));
            return true;
        }
        if (args.length < 2) {
            sender.sendMessage(colorize(msg("prefix") + " &cUso: /tempmute <player> <motivo>"));
            return true;
        }

        // Upper-cased to match the upper-case keys of the reason map; the same key is passed on to
        // the service, which looks it up again.
        String reasonKey = args[1].toUpperCase();
        OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
        // A name that has never joined and is not online is refused, so this command only mutes
        // accounts the server knows.
        if (!target.hasPlayedBefore() && !target.isOnline()) {
            sender.sendMessage(msg("player-not-found"));
            return true;
        }

        PunishmentReason reason = plugin.getCoreConfig().getMuteReason(reasonKey);
        // Checking here, before the service call, lets the error list the valid keys, and the map
        // is sorted, so they appear in alphabetical order.
        if (reason == null) {
            String available = String.join(", ", plugin.getCoreConfig().muteReasons.keySet());
            sender.sendMessage(msg("invalid-reason").replace("%reasons%", available));
            return true;
        }

        UUID staffUuid = sender instanceof Player ? ((Player) sender).getUniqueId() : new UUID(0L, 0L);
        String staffName = sender.getName();
        Player online = Bukkit.getPlayer(target.getUniqueId());
        // The IP is recorded only when the target is online now; an offline target's mute row gets
        // a null ip.
        String ip = online != null && online.getAddress() != null ? online.getAddress().getAddress().getHostAddress() : null;

        // thenAccept runs only after the insert succeeded, and the punishment it receives carries
        // the expiry behind the remaining time in the target's notice.
        plugin.getPunishmentService().mute(target.getUniqueId(), target.getName(), reasonKey, staffUuid, staffName, ip).thenAccept(punishment -> Bukkit.getScheduler().runTask(plugin, () -> {
            sender.sendMessage(colorize(msg("mute-applied")
                    .replace("%player%", target.getName())
                    .replace("%reason%", reason.getMessage())));
            if (online != null) {
                online.sendMessage(colorize(msg("mute-screen")
                        .replace("%motivo%", reason.getMessage())
                        .replace("%tempo_rimanente%", TimeUtil.formatRemaining(punishment.getRemainingMillis()))));
            }
            new TempBanCommand(plugin).broadcastStaff("MUTE", staffName, target.getName());
        })).exceptionally(ex -> {
            // A failure from the service's supplyAsync arrives wrapped in a CompletionException,
            // so the text shown is the wrapped exception's class name followed by its message.
            Bukkit.getScheduler().runTask(plugin, () -> sender.sendMessage(colorize(msg("prefix") + " &cErrore: " + ex.getMessage())));
            return null;
        });
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the first two arguments complete, and staff without the permission get nothing.
        if (!sender.hasPermission("lordaria.staff") || args.length > 2) {
            return new ArrayList<>();
        }
        // The first argument offers online player names, the second the mute preset keys.
        Stream<String> options = args.length == 1
                ? Bukkit.getOnlinePlayers().stream().map(Player::getName)
                : plugin.getCoreConfig().muteReasons.keySet().stream();
        // Matching is a case-insensitive prefix test on the last argument, so typing tox would
        // offer a key TOXIC.
        String typed = args[args.length - 1].toLowerCase();
        return options.filter(option -> option.toLowerCase().startsWith(typed)).collect(Collectors.toList());
    }

    private String msg(String key) {
        return plugin.getMessage(key);
    }

    private String colorize(String text) {
        return ColorUtils.colorize(text, plugin.isHexSupported());
    }
}
