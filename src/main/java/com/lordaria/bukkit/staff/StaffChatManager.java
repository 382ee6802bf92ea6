/*
 * Keeps the set of player UUIDs with staff chat switched on; toggle flips membership and returns
 * the new state, and remove drops a player without toggling.
 */
package com.lordaria.bukkit.staff;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class StaffChatManager {

    private final Set<UUID> enabled = ConcurrentHashMap.newKeySet();

    public boolean toggle(final UUID uuid) {
        if (this.enabled.add(uuid)) {
            return true;
        }
        this.enabled.remove(uuid);
        return false;
    }

    public boolean isEnabled(final UUID uuid) {
        return this.enabled.contains(uuid);
    }

    public void remove(final UUID uuid) {
        this.enabled.remove(uuid);
    }
}
