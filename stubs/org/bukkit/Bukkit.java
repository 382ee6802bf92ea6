// Stand-in for the Bukkit server API.
package org.bukkit;

import java.util.*;
import java.util.logging.Logger;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    static Server server;

    public static Server getServer() { return server; }
    public static Logger getLogger() { return Logger.getLogger("Server"); }
    /**
     * This stub always returns one fixed string, whereas Bukkit reports the version of the server
     * it runs on.
     */
    public static String getBukkitVersion() { return "1.20.4-R0.1-SNAPSHOT"; }
    public static OfflinePlayer getOfflinePlayer(String name) { return server.getOfflinePlayer(name); }
    public static Player getPlayer(UUID id) { return server.getPlayer(id); }
    public static Player getPlayerExact(String name) { return server.getPlayerExact(name); }
    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static World getWorld(String name) { return server.getWorld(name); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
}
