/*
 * On join, records the player's UUID, name, IP and current server, applies vanish visibility, and
 * completes any queued cross-server teleport. On quit, clears the player from the vanish and
 * staff-chat managers.
 */
package com.lordaria.bukkit.listeners;

import com.lordaria.bukkit.LordaRiaBukkit;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public final class JoinQuitListener implements Listener {

    private final LordaRiaBukkit plugin;

    public JoinQuitListener(final LordaRiaBukkit plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(final PlayerJoinEvent event) {
        final Player player = event.getPlayer();
        // getAddress can be null, and in that case the literal "unknown" is stored in place of an
        // IP.
        final String ip = player.getAddress() != null
            ? player.getAddress().getAddress().getHostAddress()
            : "unknown";

        this.plugin.getPunishmentService().updatePlayerData(
            player.getUniqueId(),
            player.getName(),
            ip,
            this.plugin.getServerName());

        this.plugin.getVanishManager().applyVisibilityFor(player);

        // Complete a cross-server teleport queued before the switch
        this.plugin.getPendingTeleportManager().consumeIfPresent(player);
    }

    @EventHandler
    public void onQuit(final PlayerQuitEvent event) {
        final Player player = event.getPlayer();
        this.plugin.getVanishManager().remove(player.getUniqueId());
        this.plugin.getStaffChatManager().remove(player.getUniqueId());
    }
}
