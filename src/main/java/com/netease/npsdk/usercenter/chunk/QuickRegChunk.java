package com.netease.npsdk.usercenter.chunk;

public class QuickRegChunk {
    public int result;
    public String userName;
    public String passWord;
}
