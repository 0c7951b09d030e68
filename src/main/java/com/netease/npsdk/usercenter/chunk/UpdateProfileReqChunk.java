package com.netease.npsdk.usercenter.chunk;

import com.netease.npsdk.protocol.ChunkBuilder;
import com.netease.npsdk.protocol.NPSdkProtocol;

/** The UPDATE_PROFILE_REQ chunk: the new nickname and the new avatar URL; an empty one stays as it is. */
public class UpdateProfileReqChunk extends ChunkBuilder {
    public UpdateProfileReqChunk(String nickName, String avatarUrl) {
        super(NPSdkProtocol.UPDATE_PROFILE_REQ);
        // Pass an empty string to keep a field; both fields are always written.
        writeUTF8WithULEB128Length(nickName);
        writeUTF8WithULEB128Length(avatarUrl);
    }
}
