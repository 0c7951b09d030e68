package com.netease.npsdk.usercenter.chunk;

import com.netease.npsdk.protocol.ChunkBuilder;
import com.netease.npsdk.protocol.NPSdkProtocol;

/**
 * The LOGIN_REQ chunk: account, credential (password, or for a guest its saved session or "") and
 * u8 login type (2 phone and password, 3 email, 5 guest, 7 WeChat).
 */
public class BoltrendLoginChunkBuilder extends ChunkBuilder {
    public BoltrendLoginChunkBuilder(String account, String credential, int loginType) {
        super(NPSdkProtocol.LOGIN_REQ);
        // The server reads the fields in this order: account, credential, then type.
        writeUTF8WithULEB128Length(account);
        writeUTF8WithULEB128Length(credential);
        writeU8(loginType);
    }
}
