/*
 * Checks a packet's head, decodes its content and splits it into chunks, handing each to the
 * parser added for its id. Parsers must be added before parse; a chunk without one is kept as a
 * reader over its payload.
 */
package com.netease.npsdk.protocol;

import com.netease.npsdk.code.NPSDK;
import com.netease.npsdk.utils.IPR;

import java.net.ProtocolException;
import java.nio.BufferUnderflowException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Reads a packet that ProtocolRequestBuilder made (see there for the format). */
public class ProtocolParser {
    private final Map<Integer, ChunkParser> parsers = new HashMap<>();

    public void addChunkParser(int chunkId, ChunkParser parser) {
        parsers.put(chunkId, parser);
    }

    public ProtocolData parse(byte[] packet) throws ProtocolException {
        try {
            IPR head = new IPR(packet);
            // The version is read only when the magic matches; a mismatch in either rejects the
            // packet.
            if (head.readU16() != ProtocolRequestBuilder.MAGIC || head.readU16() != ProtocolRequestBuilder.VERSION) {
                throw new ProtocolException("not a packet of this protocol");
            }
            int length = head.readI32();
            ProtocolData data = new ProtocolData(head.readU64());
            // The decoder gets the bytes after the 16-byte head and the plain content length from
            // the head.
            IPR content = new IPR(NPSDK.NPDecode(Arrays.copyOfRange(packet, ProtocolRequestBuilder.HEAD_LENGTH, packet.length), length));
            // Each chunk is a u16 id, an i32 length and that many bytes; a repeated id replaces
            // the earlier chunk in the map.
            while (content.remaining() > 0) {
                int chunkId = content.readU16();
                IPR payload = new IPR(content.readBytes(content.readI32()));
                ChunkParser parser = parsers.get(chunkId);
                data.put(chunkId, parser == null ? payload : parser.parse(payload));
            }
            return data;
        } catch (BufferUnderflowException | NegativeArraySizeException e) {
            throw new ProtocolException("packet is cut short");
        }
    }
}
