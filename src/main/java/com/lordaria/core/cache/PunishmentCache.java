package com.lordaria.core.cache;

import com.lordaria.core.model.Punishment;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The active mutes of the players on this server, so that chat needs no database call.
 */
public final class PunishmentCache {

    private final Map<UUID, Punishment> mutes = new ConcurrentHashMap<>();

    public Punishment getMute(UUID uuid) {
        return mutes.get(uuid);
    }

    /**
     * Null clears the entry, so a database lookup's result can be stored directly.
     */
    public void setMute(UUID uuid, Punishment mute) {
        if (mute == null) {
            mutes.remove(uuid);
        } else {
            mutes.put(uuid, mute);
        }
    }

    /**
     * Permanent mutes never expire here and stay until cleared.
     */
    public void removeExpired() {
        mutes.values().removeIf(Punishment::isExpired);
    }
}
