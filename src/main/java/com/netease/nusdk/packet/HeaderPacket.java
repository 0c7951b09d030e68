package com.netease.nusdk.packet;

import com.netease.npsdk.protocol.ChunkBuilder;
import com.netease.nusdk.utils.Utils;

/** The request's time (u64 ms) and a random request number (i32). */
public class HeaderPacket extends ChunkBuilder {
    public HeaderPacket() {
        super(PacketBuilder.HEADER);
        // The time and random number are taken when the packet is built, so each request gets its
        // own values.
        writeU64(System.currentTimeMillis());
        writeI32(Utils.getRandom());
    }
}
