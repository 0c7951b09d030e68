package com.netease.npsdk.protocol;

import com.netease.npsdk.utils.IPR;

/** Turns one chunk's payload into the object ProtocolData.get returns for its id. */
public interface ChunkParser {
    /**
     * The reader holds only this chunk's payload, starting at its first byte.
     */
    Object parse(IPR reader);
}
