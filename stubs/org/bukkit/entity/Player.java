// Stand-in for the Bukkit server API.
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.util.*;
import org.bukkit.*;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * hasPlayedBefore is always true and teleport always succeeds without firing an event, unlike
 * Bukkit; each player starts at 0, 64, 0 in server.getWorld("world") rather than a saved position.
 */
public class Player extends org.bukkit.command.CommandSender implements OfflinePlayer {
    private final UUID id;
    private final InetSocketAddress address;
    private volatile Location location;

    public Player(Server server, String name, UUID id, InetSocketAddress address, boolean op) {
        super(server, name, op);
        this.id = id;
        this.address = address;
        location = new Location(server.getWorld("world"), 0, 64, 0, 0, 0);
    }

    public UUID getUniqueId() { return id; }
    public boolean hasPlayedBefore() { return true; }
    public boolean isOnline() { return server.getPlayerExact(name) == this; }
    public InetSocketAddress getAddress() { return address; }
    public Location getLocation() { return location; }
    public World getWorld() { return location.getWorld(); }
    public void moveTo(Location to) { location = to; } // walking there: no output

    public boolean teleport(Location to) {
        location = to;
        server.print("[teleport " + name + "] " + to.getWorld().getName() + " " + to.getX() + " " + to.getY() + " " + to.getZ());
        return true;
    }

    public void kickPlayer(String message) {
        if (!isOnline()) return;
        server.print("[kick " + name + "] " + message);
        server.handle("quit " + name);
    }

    public void sendPluginMessage(JavaPlugin plugin, String channel, byte[] message) {
        server.print("[outgoing " + name + " " + channel + "] " + Base64.getEncoder().encodeToString(message));
    }

    public void hidePlayer(JavaPlugin plugin, Player other) { server.print("[hide " + other.name + " from " + name + "]"); }
    public void showPlayer(JavaPlugin plugin, Player other) { server.print("[show " + other.name + " to " + name + "]"); }
}
