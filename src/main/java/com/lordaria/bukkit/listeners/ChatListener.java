/*
 * Intercepts chat and private-message commands at the lowest priority, so this handler runs before
 * the others. Players with staff chat enabled have their chat sent to staff on this server and
 * forwarded to the other servers as a sync packet. For other players, a cached mute cancels the
 * message and shows the mute screen with its reason and remaining time.
 */
package com.lordaria.bukkit.listeners;

import com.lordaria.bukkit.LordaRiaBukkit;
import com.lordaria.core.model.Punishment;
import com.lordaria.core.sync.SyncAction;
import com.lordaria.core.sync.SyncPacket;
import com.lordaria.core.util.ColorUtils;
import com.lordaria.core.util.TimeUtil;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public final class ChatListener implements Listener {

    private final LordaRiaBukkit plugin;

    public ChatListener(final LordaRiaBukkit plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onChat(final AsyncPlayerChatEvent event) {
        final Player player = event.getPlayer();

        // Staff chat is checked before the mute, so a muted player with staff chat on can still
        // reach staff. Cancelling the event stops the normal public broadcast.
        if (this.plugin.getStaffChatManager().isEnabled(player.getUniqueId())) {
            event.setCancelled(true);
            final String formatted = colorize("&8[&cStaff&8] &f" + player.getName() + "&7: &f" + event.getMessage());

            // Deliver to local staff
            Bukkit.getOnlinePlayers().stream()
                .filter(p -> p.hasPermission("lordaria.staff"))
                .forEach(p -> p.sendMessage(formatted));

            // Forward to the other servers of the network
            this.plugin.getSyncTransmitter().send(new SyncPacket(
                SyncAction.STAFF_CHAT, null, null, null,
                player.getName(), this.plugin.getServerName(),
                null, formatted));
            return;
        }

        // With no cached mute, the message goes through untouched.
        final Punishment mute =
            this.plugin.getPunishmentService().getCachedMute(player.getUniqueId());
        if (mute == null) {
            return;
        }

        event.setCancelled(true);
        player.sendMessage(colorize(this.plugin.getMessage("mute-screen")
            .replace("%motivo%", mute.getReasonMessage())
            .replace("%tempo_rimanente%", TimeUtil.formatRemaining(mute.getRemainingMillis()))));
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onCommand(final PlayerCommandPreprocessEvent event) {
        // Lowercasing lets "/MSG name hi" match. The trailing space in each prefix keeps "/warp"
        // or a bare "/w" from counting as a private message.
        final String command = event.getMessage().toLowerCase();
        final boolean isPrivateMessage = command.startsWith("/msg ")
            || command.startsWith("/tell ")
            || command.startsWith("/w ")
            || command.startsWith("/whisper ");

        if (!isPrivateMessage) {
            return;
        }

        final Punishment mute =
            this.plugin.getPunishmentService().getCachedMute(event.getPlayer().getUniqueId());
        if (mute == null) {
            return;
        }

        // Only the listed whisper commands are blocked for muted players. Other commands pass.
        event.setCancelled(true);
        event.getPlayer().sendMessage(colorize(this.plugin.getMessage("mute-screen")
            .replace("%motivo%", mute.getReasonMessage())
            .replace("%tempo_rimanente%", TimeUtil.formatRemaining(mute.getRemainingMillis()))));
    }

    private String colorize(final String text) {
        return ColorUtils.colorize(text, this.plugin.isHexSupported());
    }
}
