package com.netease.npsdk.protocol;

import com.netease.npsdk.code.NPSDK;
import com.netease.npsdk.utils.IPW;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a packet of the SDK's protocol: a 16-byte head (u16 magic "NP", u16 version, u32 length
 * of the plain content, u64 timestamp) and the content encoded by NPSDK.NPEncode. The content is
 * the chunks in the order added, each a u16 id, a u32 payload length and the payload. Payloads are
 * read when the content is built, so a chunk may still be filled after it is added.
 */
public class ProtocolRequestBuilder {
    public static final int MAGIC = 0x4e50;
    public static final int VERSION = 1;
    /**
     * 2 + 2 + 4 + 8 bytes: magic, version, content length and timestamp.
     */
    public static final int HEAD_LENGTH = 16;

    private final List<Integer> ids = new ArrayList<>();
    private final List<IPW> payloads = new ArrayList<>();
    private long timestamp;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void addChunk(ChunkBuilder chunk) {
        // The builder itself is stored, not its bytes, so anything written to it after this call
        // still goes into the packet.
        addChunk(chunk.getChunkId(), chunk);
    }

    public void addChunk(int chunkId, IPW payload) {
        ids.add(chunkId);
        payloads.add(payload);
    }

    public byte[] toContentByteArray() {
        IPW content = new IPW();
        for (int i = 0; i < ids.size(); i++) {
            // Payload bytes are taken only here, when the content is built.
            byte[] payload = payloads.get(i).toByteArray();
            content.writeU16(ids.get(i));
            content.writeI32(payload.length);
            content.write(payload);
        }
        return content.toByteArray();
    }

    public byte[] toHeadByteArray(int contentLength) {
        IPW head = new IPW();
        head.writeU16(MAGIC);
        head.writeU16(VERSION);
        head.writeI32(contentLength);
        // A timestamp that was never set is written as 0.
        head.writeU64(timestamp);
        return head.toByteArray();
    }

    /** The whole packet: head and encoded content. */
    public byte[] toPacketByteArray() {
        // The head carries the content length measured before encoding, which the parser hands
        // back to NPDecode.
        byte[] content = toContentByteArray();
        IPW packet = new IPW();
        packet.write(toHeadByteArray(content.length));
        packet.write(NPSDK.NPEncode(content));
        return packet.toByteArray();
    }
}
