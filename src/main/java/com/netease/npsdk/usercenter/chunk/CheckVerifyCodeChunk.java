package com.netease.npsdk.usercenter.chunk;

/** The CHECK_VERIFY_CODE_RESP chunk: 0 when the code is right, else the server's result and message. */
public class CheckVerifyCodeChunk {
    /**
     * 0 to 65535. Only 0 means the code is right.
     */
    public int result;
    public String errorMsg;
}
