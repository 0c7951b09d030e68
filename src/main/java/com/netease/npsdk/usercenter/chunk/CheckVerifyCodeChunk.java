package com.netease.npsdk.usercenter.chunk;

public class CheckVerifyCodeChunk {
    public int result;
    public String errorMsg;
}
