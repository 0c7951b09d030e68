package com.netease.nusdk.packet;

import com.netease.npsdk.protocol.ChunkBuilder;

/** The SDK version that sends the request. */
public class VersionPacket extends ChunkBuilder {
    public VersionPacket(String version) {
        super(PacketBuilder.VERSION);
        writeUTF8WithULEB128Length(version);
    }
}
