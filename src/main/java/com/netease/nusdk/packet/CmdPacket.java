package com.netease.nusdk.packet;

import com.netease.npsdk.protocol.ChunkBuilder;
import com.netease.nusdk.utils.PayloadWriter;

/** The command (u16) and its payload, the rest of the packet. */
public class CmdPacket extends ChunkBuilder {
    public CmdPacket(int command, PayloadWriter payload) {
        super(PacketBuilder.CMD);
        // The payload follows with no length of its own; it runs to the end of the packet.
        writeU16(command);
        write(payload.toByteArray());
    }
}
