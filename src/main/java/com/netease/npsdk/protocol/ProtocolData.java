package com.netease.npsdk.protocol;

import java.util.LinkedHashMap;
import java.util.Map;

/** The chunks of one packet by id. */
public class ProtocolData {
    private final long timestamp;
    /**
     * Insertion order keeps the packet's chunk order. A repeated id keeps its first place but
     * takes the later value.
     */
    private final Map<Integer, Object> chunks = new LinkedHashMap<>();

    ProtocolData(long timestamp) {
        this.timestamp = timestamp;
    }

    void put(int chunkId, Object chunk) {
        chunks.put(chunkId, chunk);
    }

    /**
     * The chunk with this id: what its ChunkParser made, or an IPR over its payload when no parser
     * was added for it; null when the packet has no such chunk.
     */
    public Object get(int chunkId) {
        return chunks.get(chunkId);
    }

    public long getTimestamp() {
        return timestamp;
    }
}
