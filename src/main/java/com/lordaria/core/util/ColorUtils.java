package com.lordaria.core.util;

import java.util.regex.Pattern;

public final class ColorUtils {

    private static final Pattern HEX = Pattern.compile("&#([0-9a-fA-F]{6})");
    /**
     * Covers colours 0-9 and a-f and formats k-o and r, in either case; any other &-pair stays as
     * written.
     */
    private static final Pattern CODE = Pattern.compile("&([0-9a-fk-orA-FK-OR])");

    private ColorUtils() {
    }

    /**
     * Turns &amp; codes into section codes. &amp;#RRGGBB becomes §x§R§R§G§G§B§B when hex colours are
     * supported and is dropped otherwise.
     */
    public static String colorize(String text, boolean hexSupported) {
        // Example: &#FF00aa gives §x§f§f§0§0§a§a.
        String hex = HEX.matcher(text).replaceAll(match -> hexSupported
                ? "§x" + match.group(1).toLowerCase().replaceAll("(.)", "§$1")
                : "");
        return CODE.matcher(hex).replaceAll(match -> "§" + match.group(1).toLowerCase());
    }
}
