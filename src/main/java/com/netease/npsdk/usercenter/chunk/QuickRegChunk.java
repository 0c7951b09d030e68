package com.netease.npsdk.usercenter.chunk;

/** The QUICK_REG_RESP chunk: the result and the new account's name and password. */
public class QuickRegChunk {
    public int result;
    /**
     * Null unless result is 0.
     */
    public String userName;
    public String passWord;
}
