// Stand-in for the Bukkit server API.
package org.bukkit.event.player;

public class PlayerJoinEvent extends PlayerEvent {
    public PlayerJoinEvent(org.bukkit.entity.Player player) { super(player, null); }
}
