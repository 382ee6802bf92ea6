/*
 * Hides vanished players from everyone without the lordaria.staff permission, using a set of
 * vanished UUIDs shared by the three methods. toggle adds or removes a player. applyVisibilityFor
 * hides the current vanished players from each non-staff player who joins, and remove shows a
 * player to everyone again.
 */
package com.lordaria.bukkit.staff;

import com.lordaria.bukkit.LordaRiaBukkit;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class VanishManager {

    private final LordaRiaBukkit plugin;
    private final Set<UUID> vanished = ConcurrentHashMap.newKeySet();

    public VanishManager(final LordaRiaBukkit plugin) {
        this.plugin = plugin;
    }

    public boolean toggle(final Player player) {
        // add returning false means the player was already vanished, so this call unvanishes them
        // through remove and reports false.
        if (!this.vanished.add(player.getUniqueId())) {
            remove(player.getUniqueId());
            return false;
        }
        for (final Player viewer : Bukkit.getOnlinePlayers()) {
            if (!viewer.hasPermission("lordaria.staff")) {
                viewer.hidePlayer(this.plugin, player);
            }
        }
        return true;
    }

    /**
     * Needed for each joiner, because toggle only hid the player from viewers who were online at
     * that moment.
     */
    public void applyVisibilityFor(final Player joiner) {
        if (joiner.hasPermission("lordaria.staff")) {
            return;
        }
        for (final UUID uuid : this.vanished) {
            final Player hidden = Bukkit.getPlayer(uuid);
            if (hidden != null) {
                joiner.hidePlayer(this.plugin, hidden);
            }
        }
    }

    public void remove(final UUID uuid) {
        // Viewers remember hidden players by UUID, so a vanished player who quits is shown again
        // here, or they would stay hidden after rejoining.
        final Player player = Bukkit.getPlayer(uuid);
        if (this.vanished.remove(uuid) && player != null) {
            for (final Player viewer : Bukkit.getOnlinePlayers()) {
                viewer.showPlayer(this.plugin, player);
            }
        }
    }
}
