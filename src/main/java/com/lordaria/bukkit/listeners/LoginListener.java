/*
 * Checks for an active ban before the player joins and refuses the login with a filled-in ban
 * screen. The event runs off the main thread, so it blocks on the future with get(). Any exception
 * is only logged, so a failed lookup lets the player in.
 */
package com.lordaria.bukkit.listeners;

import com.lordaria.bukkit.LordaRiaBukkit;
import com.lordaria.core.model.Punishment;
import com.lordaria.core.util.ColorUtils;
import com.lordaria.core.util.TimeUtil;

import java.util.Date;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;

public final class LoginListener implements Listener {

    private final LordaRiaBukkit plugin;

    public LoginListener(final LordaRiaBukkit plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onPreLogin(final AsyncPlayerPreLoginEvent event) {
        try {
            final Punishment ban = this.plugin.getPunishmentService()
                .fetchActiveBan(event.getUniqueId())
                .get();

            // A null or expired ban means the login continues normally.
            if (ban == null || ban.isExpired()) {
                return;
            }

            final String kickMessage = this.plugin.getMessage("ban-screen")
                .replace("%motivo%", ban.getReasonMessage())
                .replace("%staff%", ban.getStaffName())
                .replace("%durata%",
                    ban.isPermanent()
                        ? "Permanente"
                        : TimeUtil.formatRemaining(ban.getExpiresAt() - ban.getCreatedAt()))
                .replace("%scadenza%",
                    ban.isPermanent() ? "Mai" : new Date(ban.getExpiresAt()).toString());

            event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_BANNED,
                ColorUtils.colorize(kickMessage, this.plugin.isHexSupported()));

        } catch (final Exception e) {
            this.plugin.getLogger().warning("Errore controllo ban in pre-login: " + e.getMessage());
        }
    }
}
