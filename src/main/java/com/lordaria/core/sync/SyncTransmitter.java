/*
 * Sends one packet to the network; CoreTest supplies a list's add.
 */
package com.lordaria.core.sync;

public interface SyncTransmitter {

    void send(SyncPacket packet);
}
