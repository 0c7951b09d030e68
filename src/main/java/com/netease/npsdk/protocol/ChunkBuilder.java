package com.netease.npsdk.protocol;

import com.netease.npsdk.utils.IPW;

/** The payload of one chunk, with the chunk's id. */
public abstract class ChunkBuilder extends IPW {
    /**
     * Fixed at construction; subclasses write the payload through IPW.
     */
    private final int chunkId;

    protected ChunkBuilder(int chunkId) {
        this.chunkId = chunkId;
    }

    public int getChunkId() {
        return chunkId;
    }
}
