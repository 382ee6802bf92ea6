// Stand-in for the Bukkit server API.
package org.bukkit;

public interface OfflinePlayer {
    java.util.UUID getUniqueId();
    String getName();
    boolean hasPlayedBefore();
    boolean isOnline();
}
