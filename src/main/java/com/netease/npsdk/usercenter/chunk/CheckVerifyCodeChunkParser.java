/*
 * Fills a CheckVerifyCodeChunk in wire order, result first and then message. The message is read
 * even when the result is 0.
 */
package com.netease.npsdk.usercenter.chunk;

import com.netease.npsdk.protocol.ChunkParser;
import com.netease.npsdk.utils.IPR;

/** Reads CHECK_VERIFY_CODE_RESP: u16 result, message. */
public class CheckVerifyCodeChunkParser implements ChunkParser {
    @Override
    public Object parse(IPR reader) {
        CheckVerifyCodeChunk chunk = new CheckVerifyCodeChunk();
        chunk.result = reader.readU16();
        chunk.errorMsg = reader.readUTF8AsStringWithULEB128Length();
        return chunk;
    }
}
