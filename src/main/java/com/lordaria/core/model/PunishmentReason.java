package com.lordaria.core.model;

/**
 * A preset from ban-reasons or mute-reasons: its key, raw duration (permanent, 30m, 7d) and message.
 */
public final class PunishmentReason {

    private final String key;
    private final String durationRaw;
    private final String message;

    /**
     * durationRaw is kept as written and parsed only when a punishment is made; the raw text is
     * also what Discord shows.
     */
    public PunishmentReason(String key, String durationRaw, String message) {
        this.key = key;
        this.durationRaw = durationRaw;
        this.message = message;
    }

    public String getKey() {
        return key;
    }

    public String getDurationRaw() {
        return durationRaw;
    }

    public String getMessage() {
        return message;
    }
}
