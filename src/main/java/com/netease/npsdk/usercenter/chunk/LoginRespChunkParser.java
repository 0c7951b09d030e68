package com.netease.npsdk.usercenter.chunk;

import com.netease.npsdk.protocol.ChunkParser;
import com.netease.npsdk.utils.IPR;

/**
 * Reads LOGIN_RESP in the order BoltrendLoginUtils reads it: u16 result, msg, and when the result
 * is 0 userName, u64 userId, sessionId, u64 expireAt, u16 verified, ticket, account, avatar.
 */
public class LoginRespChunkParser implements ChunkParser {
    @Override
    public Object parse(IPR reader) {
        LoginRespChunk chunk = new LoginRespChunk();
        chunk.result = reader.readU16();
        chunk.msg = reader.readUTF8AsStringWithULEB128Length();
        // Only a success carries user fields. After a failure they stay null or 0.
        if (chunk.result == 0) {
            chunk.userName = reader.readUTF8AsStringWithULEB128Length();
            // Read as a signed long, so values with the top bit set come out negative.
            chunk.userId = reader.readU64();
            chunk.sessionId = reader.readUTF8AsStringWithULEB128Length();
            chunk.expireAt = reader.readU64();
            chunk.verified = reader.readU16();
            chunk.ticket = reader.readUTF8AsStringWithULEB128Length();
            chunk.account = reader.readUTF8AsStringWithULEB128Length();
            // The order must match the server's, because one field out of place misreads every
            // field after it.
            chunk.avatar = reader.readUTF8AsStringWithULEB128Length();
        }
        return chunk;
    }
}
