package com.netease.nusdk.packet;

import com.netease.npsdk.protocol.ChunkBuilder;
import com.netease.npsdk.protocol.ProtocolRequestBuilder;

/**
 * Builds the content of an order server request from its packets, in the order added: each a u16
 * packet id (HEADER, VERSION, APP_INFO, CMD), a u32 length and the packet's fields.
 */
public class PacketBuilder extends ProtocolRequestBuilder {
    /**
     * Packet ids are written as u16 before each packet's length and fields.
     */
    public static final int HEADER = 1;
    public static final int VERSION = 2;
    public static final int APP_INFO = 3;
    public static final int CMD = 4;

    public void add(ChunkBuilder packet) {
        // Packets go out in the order they are added.
        addChunk(packet);
    }

    public byte[] build() {
        // Returns only the packet content; the caller encodes it for sending.
        return toContentByteArray();
    }
}
