package com.lordaria.bukkit.util;

import org.bukkit.Bukkit;

public final class ServerVersionUtil {

    private ServerVersionUtil() {
    }

    public static boolean supportsHexColors() {
        // Hex colours arrived in 1.16. A major version above 1 also counts as newer.
        String[] parts = Bukkit.getBukkitVersion().split("-")[0].split("\\.");
        // E.g. "1.20.4-R0.1-SNAPSHOT" gives parts 1, 20, 4, so true; "1.8.8-R0.1-SNAPSHOT" gives
        // false.
        return Integer.parseInt(parts[0]) > 1 || parts.length > 1 && Integer.parseInt(parts[1]) >= 16;
    }
}
