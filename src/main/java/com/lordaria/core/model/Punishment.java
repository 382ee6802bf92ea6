/*
 * An immutable record of a ban or mute, with times in epoch milliseconds. The expiry checks
 * compare against the clock at each call, so the same object becomes expired as time passes.
 */
package com.lordaria.core.model;

/**
 * An active ban or mute, as the commands and listeners show it. An expiry of -1 marks a permanent one.
 */
public final class Punishment {

    private final String reasonMessage;
    private final String staffName;
    private final long createdAt;
    private final long expiresAt;

    public Punishment(String reasonMessage, String staffName, long createdAt, long expiresAt) {
        this.reasonMessage = reasonMessage;
        this.staffName = staffName;
        this.createdAt = createdAt;
        this.expiresAt = expiresAt;
    }

    public String getReasonMessage() {
        return reasonMessage;
    }

    public String getStaffName() {
        return staffName;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public boolean isPermanent() {
        return expiresAt < 0;
    }

    public boolean isExpired() {
        return !isPermanent() && System.currentTimeMillis() >= expiresAt;
    }

    public long getRemainingMillis() {
        // A permanent punishment gives -1, and an elapsed one gives 0 rather than a negative
        // number; with expiresAt 90000 ms past now, the result is 90000.
        return isPermanent() ? -1 : Math.max(0, expiresAt - System.currentTimeMillis());
    }
}
