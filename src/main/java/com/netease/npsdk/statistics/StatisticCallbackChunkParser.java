/*
 * As a ChunkParser, it turns a reader over an EVENT_RESP payload into a StatisticCallbackChunk.
 */
package com.netease.npsdk.statistics;

import com.netease.npsdk.protocol.ChunkParser;
import com.netease.npsdk.utils.IPR;

/** Reads EVENT_RESP: a u16 result. */
public class StatisticCallbackChunkParser implements ChunkParser {
    @Override
    public Object parse(IPR reader) {
        return new StatisticCallbackChunk(reader.readU16());
    }
}
