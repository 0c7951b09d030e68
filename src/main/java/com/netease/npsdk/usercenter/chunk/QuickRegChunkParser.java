package com.netease.npsdk.usercenter.chunk;

import com.netease.npsdk.protocol.ChunkParser;
import com.netease.npsdk.utils.IPR;

/** Reads QUICK_REG_RESP: u16 result, then, when it is 0, the user name and password. */
public class QuickRegChunkParser implements ChunkParser {
    @Override
    public Object parse(IPR reader) {
        QuickRegChunk chunk = new QuickRegChunk();
        chunk.result = reader.readU16();
        // Only a result of 0 is followed by the name and password.
        if (chunk.result == 0) {
            chunk.userName = reader.readUTF8AsStringWithULEB128Length();
            chunk.passWord = reader.readUTF8AsStringWithULEB128Length();
        }
        return chunk;
    }
}
