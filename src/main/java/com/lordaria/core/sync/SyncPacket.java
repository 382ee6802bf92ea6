/*
 * Encodes a sync event as the action name followed by eight optional strings, each preceded by a
 * presence flag, and decodes it again in the same order. The fields array fixes the slot order
 * that the constructors, toBytes, fromBytes and the getters all share. Because writer and reader
 * both walk the eight slots in that order, a slot can only be added or moved by changing all of
 * them together. The two factory methods fill only the slots that TP_REQUEST and TP_SWITCH use and
 * leave the rest null.
 */
package com.lordaria.core.sync;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * An event carried between the servers on lordaria:sync. Any field but the action may be null.
 */
public final class SyncPacket {

    private final SyncAction action;
    // targetUuid, targetName, staffUuid, staffName, server, reasonMessage, durationFormatted, extra
    private final String[] fields;

    public SyncPacket(SyncAction action, String targetUuid, String targetName, String staffUuid, String staffName,
                      String server, String reasonMessage, String extra) {
        // Leaves durationFormatted null, so on the wire that slot is written as a false flag with
        // no string.
        this(action, targetUuid, targetName, staffUuid, staffName, server, reasonMessage, null, extra);
    }

    public SyncPacket(SyncAction action, String targetUuid, String targetName, String staffUuid, String staffName,
                      String server, String reasonMessage, String durationFormatted, String extra) {
        this.action = action;
        this.fields = new String[]{targetUuid, targetName, staffUuid, staffName, server, reasonMessage, durationFormatted, extra};
    }

    public static SyncPacket tpRequest(String staffUuid, String staffName, String targetName, String server) {
        return new SyncPacket(SyncAction.TP_REQUEST, null, targetName, staffUuid, staffName, server, null, null);
    }

    /**
     * The target's location travels in extra as world;x;y;z;yaw;pitch.
     */
    public static SyncPacket tpSwitch(String staffUuid, String server, String world, double x, double y, double z,
                                      float yaw, float pitch) {
        // Doubles and floats concatenate in Java's default form, so world, 0, 64, 0, 0, 0 becomes
        // world;0.0;64.0;0.0;0.0;0.0, and a reader has to split on ; and parse six parts.
        return new SyncPacket(SyncAction.TP_SWITCH, null, null, staffUuid, null, server, null,
                world + ";" + x + ";" + y + ";" + z + ";" + yaw + ";" + pitch);
    }

    public byte[] toBytes() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            // writeUTF stores a two-byte length and modified UTF-8, so any single string over
            // 65535 encoded bytes fails with an IOException, which is rethrown unchecked below.
            out.writeUTF(action.name());
            for (String field : fields) {
                // The flag comes first so that null and an empty string stay distinct after a
                // round trip.
                out.writeBoolean(field != null);
                if (field != null) {
                    out.writeUTF(field);
                }
            }
        } catch (IOException e) {
            // ByteArrayOutputStream does not fail on writes, but DataOutputStream declares
            // IOException, so the catch is still required and also covers the writeUTF length
            // limit.
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    public static SyncPacket fromBytes(byte[] data) {
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
            // An unknown action name throws IllegalArgumentException from valueOf, which is not
            // wrapped; truncated data ends in an EOFException, which becomes UncheckedIOException.
            SyncAction action = SyncAction.valueOf(in.readUTF());
            String[] f = new String[8];
            for (int i = 0; i < f.length; i++) {
                f[i] = in.readBoolean() ? in.readUTF() : null;
            }
            // Any bytes after the eighth slot are ignored.
            return new SyncPacket(action, f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7]);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public SyncAction getAction() {
        return action;
    }

    public String getTargetUuid() {
        return fields[0];
    }

    public String getTargetName() {
        return fields[1];
    }

    public String getStaffUuid() {
        return fields[2];
    }

    public String getStaffName() {
        return fields[3];
    }

    public String getServer() {
        return fields[4];
    }

    public String getReasonMessage() {
        return fields[5];
    }

    public String getDurationFormatted() {
        return fields[6];
    }

    public String getExtra() {
        return fields[7];
    }
}
