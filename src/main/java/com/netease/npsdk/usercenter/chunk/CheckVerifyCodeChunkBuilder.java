package com.netease.npsdk.usercenter.chunk;

import com.netease.npsdk.protocol.ChunkBuilder;
import com.netease.npsdk.protocol.NPSdkProtocol;

/**
 * The CHECK_VERIFY_CODE_REQ chunk: u8 code type and the account, as GET_VERIFY_CODE_REQ sends them,
 * then the code the player typed and a password ("" for none).
 */
public class CheckVerifyCodeChunkBuilder extends ChunkBuilder {
    public CheckVerifyCodeChunkBuilder(int type, String account, String code, String passwd) {
        super(NPSdkProtocol.CHECK_VERIFY_CODE_REQ);
        // Type and account repeat the GET_VERIFY_CODE_REQ that sent the code.
        writeU8(type);
        writeUTF8WithULEB128Length(account);
        writeUTF8WithULEB128Length(code);
        // Always written, even when empty, so the field layout never changes.
        writeUTF8WithULEB128Length(passwd);
    }
}
