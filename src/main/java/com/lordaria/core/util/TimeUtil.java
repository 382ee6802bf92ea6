package com.lordaria.core.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TimeUtil {

    private static final Pattern PART = Pattern.compile("(\\d+)([smhd])");
    /**
     * Largest first; index i matches UNITS and the letter order "dhms" in parseDuration.
     */
    private static final long[] SECONDS = {86400, 3600, 60, 1};
    private static final String[] UNITS = {"g", "h", "m", "s"};

    private TimeUtil() {
    }

    /**
     * Reads a preset duration such as 30m, 7d or 1d12h into milliseconds; permanent gives -1.
     */
    public static long parseDuration(String raw) {
        if (raw.equalsIgnoreCase("permanent")) {
            return -1;
        }
        String text = raw.toLowerCase();
        // Checks the whole string, so empty text or 7x throws and the loop below meets only valid
        // parts.
        if (!text.matches("(\\d+[smhd])+")) {
            throw new IllegalArgumentException("Durata non valida: " + raw);
        }
        long seconds = 0;
        Matcher matcher = PART.matcher(text);
        while (matcher.find()) {
            // Repeated units add up, so 1d1d is two days.
            seconds += Long.parseLong(matcher.group(1)) * SECONDS["dhms".indexOf(matcher.group(2))];
        }
        return seconds * 1000;
    }

    /**
     * Writes a length in short Italian units, such as 1g 2h 5m; a negative length is Permanente.
     */
    public static String formatRemaining(long millis) {
        if (millis < 0) {
            return "Permanente";
        }
        // A sub-second remainder is dropped, so 999 gives 0s.
        long seconds = millis / 1000;
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < SECONDS.length; i++) {
            // Zero units are skipped: 93900000 gives 1g 2h 5m, and 3600000 gives 1h.
            if (seconds >= SECONDS[i]) {
                out.append(seconds / SECONDS[i]).append(UNITS[i]).append(' ');
                seconds %= SECONDS[i];
            }
        }
        return out.length() == 0 ? "0s" : out.toString().trim();
    }
}
