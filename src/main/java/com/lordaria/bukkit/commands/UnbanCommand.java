/*
 * Lifts a ban for the named player, or a mute when built with the mute flag. The name is resolved
 * to an offline player and passed to PunishmentService's unban or unmute. When the future
 * completes, the reply and the staff broadcast are scheduled on the main thread, with the message
 * keys and the broadcast action chosen by the flag.
 */
package com.lordaria.bukkit.commands;

import com.lordaria.bukkit.LordaRiaBukkit;
import com.lordaria.core.service.PunishmentService;
import com.lordaria.core.util.ColorUtils;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * Lifts the active ban of a name. UnmuteCommand reuses it for mutes.
 */
public class UnbanCommand implements CommandExecutor {

    private final LordaRiaBukkit plugin;
    /**
     * Set once by the constructor; true switches every message key and the broadcast action to the
     * mute forms.
     */
    private final boolean mute;

    public UnbanCommand(LordaRiaBukkit plugin) {
        this(plugin, false);
    }

    /**
     * Package-private, so only classes in this package, such as UnmuteCommand, can create the mute
     * variant.
     */
    UnbanCommand(LordaRiaBukkit plugin, boolean mute) {
        this.plugin = plugin;
        this.mute = mute;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("lordaria.staff")) {
            sender.sendMessage(msg("no-permission"));
            return true;
        }
        if (args.length < 1) {
            // The command's own name is used, so the usage line fits whichever command this
            // executor is registered for.
            sender.sendMessage(colorize(msg("prefix") + " &cUso: /" + command.getName() + " <player>"));
            return true;
        }
        // There is no has-played check here: any name goes to the service, and one with no record
        // in force comes back as not found.
        OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
        PunishmentService service = plugin.getPunishmentService();
        (mute ? service.unmute(target.getUniqueId(), target.getName(), sender.getName())
                : service.unban(target.getUniqueId(), target.getName(), sender.getName())).thenAccept(found -> Bukkit.getScheduler().runTask(plugin, () -> {
            if (!found) {
                sender.sendMessage(msg(mute ? "mute-not-found" : "ban-not-found"));
                return;
            }
            sender.sendMessage(msg(mute ? "unmute-applied" : "unban-applied").replace("%player%", target.getName()));
            new TempBanCommand(plugin).broadcastStaff(mute ? "UNMUTE" : "UNBAN", sender.getName(), target.getName());
        }));
        return true;
    }

    private String msg(String key) {
        return plugin.getMessage(key);
    }

    private String colorize(String text) {
        return ColorUtils.colorize(text, plugin.isHexSupported());
    }
}
