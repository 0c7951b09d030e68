package com.netease.npsdk.usercenter.chunk;

import com.netease.npsdk.protocol.ChunkParser;
import com.netease.npsdk.utils.IPR;

public class CheckVerifyCodeChunkParser implements ChunkParser {
    @Override
    public Object parse(IPR reader) {
        return new CheckVerifyCodeChunk();
    }
}
