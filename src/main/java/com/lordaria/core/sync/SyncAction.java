/*
 * Kinds of event a SyncPacket carries between servers.
 */
package com.lordaria.core.sync;

public enum SyncAction {
    BAN, KICK, MUTE, UNMUTE, STAFF_MESSAGE, STAFF_CHAT, TP_REQUEST, TP_SWITCH
}
