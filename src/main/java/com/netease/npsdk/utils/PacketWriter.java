package com.netease.npsdk.utils;

/** A byte buffer that packets are written into, and that a download writes its reply into. */
public class PacketWriter extends IPW {
    public int getLength() {
        // Measured through toByteArray, so it is whatever that returns at the time of the call.
        return toByteArray().length;
    }
}
