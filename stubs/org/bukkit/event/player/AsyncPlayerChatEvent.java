// Stand-in for the Bukkit server API.
package org.bukkit.event.player;

public class AsyncPlayerChatEvent extends PlayerEvent {
    public AsyncPlayerChatEvent(org.bukkit.entity.Player player, String message) { super(player, message); }
}
