// Stand-in for the Bukkit server API.
package org.bukkit.event.player;

import java.util.UUID;

/**
 * Bukkit also has KICK_FULL, KICK_WHITELIST and KICK_OTHER results.
 */
public class AsyncPlayerPreLoginEvent {
    public enum Result { ALLOWED, KICK_BANNED }

    private final UUID id;
    private Result result = Result.ALLOWED;
    private String message = "";

    public AsyncPlayerPreLoginEvent(UUID id) { this.id = id; }
    public UUID getUniqueId() { return id; }
    public Result getLoginResult() { return result; }
    public String getKickMessage() { return message; }
    public void disallow(Result result, String message) { this.result = result; this.message = message; }
}
