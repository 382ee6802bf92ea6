// Stand-in for the Bukkit server API.
package org.bukkit.plugin.messaging;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Outgoing registration is a no-op; each channel keeps one listener, the latest.
 */
public class Messenger {
    private final Map<String, PluginMessageListener> incoming = new ConcurrentHashMap<>();

    public void registerOutgoingPluginChannel(JavaPlugin plugin, String channel) {}
    public void registerIncomingPluginChannel(JavaPlugin plugin, String channel, PluginMessageListener listener) { incoming.put(channel, listener); }

    public void dispatchIncomingMessage(org.bukkit.entity.Player source, String channel, byte[] message) {
        incoming.getOrDefault(channel, (c, p, m) -> {}).onPluginMessageReceived(channel, source, message);
    }
}
