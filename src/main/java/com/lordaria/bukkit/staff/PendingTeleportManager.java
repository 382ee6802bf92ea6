/*
 * Keeps at most one pending destination per player UUID in a concurrent map. When that player
 * joins, the entry is turned into a Location and the teleport is scheduled. If the stored world is
 * not loaded, the coordinates are applied in the player's current world.
 */
package com.lordaria.bukkit.staff;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

public final class PendingTeleportManager {

    private static final class PendingTeleport {
        final String world;
        final double x;
        final double y;
        final double z;
        final float yaw;
        final float pitch;

        PendingTeleport(final String world, final double x, final double y, final double z,
                        final float yaw, final float pitch) {
            this.world = world;
            this.x = x;
            this.y = y;
            this.z = z;
            this.yaw = yaw;
            this.pitch = pitch;
        }
    }

    private final Map<UUID, PendingTeleport> pending = new ConcurrentHashMap<>();

    public void queue(final UUID staffUuid, final String world,
                      final double x, final double y, final double z,
                      final float yaw, final float pitch) {
        this.pending.put(staffUuid, new PendingTeleport(world, x, y, z, yaw, pitch));
    }

    public boolean consumeIfPresent(final Player player) {
        // remove both reads and clears the entry, so a queued teleport is used at most once.
        final PendingTeleport tp = this.pending.remove(player.getUniqueId());
        if (tp == null) {
            return false;
        }

        // Fall back to the player's current world if the stored one is not loaded
        World world = Bukkit.getWorld(tp.world);
        if (world == null) {
            world = player.getWorld();
        }

        final Location location = new Location(
            world, tp.x, tp.y, tp.z, tp.yaw, tp.pitch);

        // Runs 5 ticks later, a quarter second at 20 ticks per second. The plugin is looked up by
        // the name "LordaRia", which must match the registered plugin name for scheduling to work.
        Bukkit.getScheduler().runTaskLater(
            Bukkit.getPluginManager().getPlugin("LordaRia"),
                () -> player.teleport(location),
            5L);
        // true only means a teleport was scheduled, not that it succeeded.
        return true;
    }
}
