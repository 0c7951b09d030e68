package com.netease.npsdk.usercenter.chunk;

import com.netease.npsdk.protocol.ChunkBuilder;
import com.netease.npsdk.protocol.NPSdkProtocol;

public class CheckVerifyCodeChunkBuilder extends ChunkBuilder {
    public CheckVerifyCodeChunkBuilder(int type, String account, String code, String passwd) {
        super(NPSdkProtocol.CHECK_VERIFY_CODE_REQ);
    }
}
