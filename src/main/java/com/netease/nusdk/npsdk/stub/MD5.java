package com.netease.nusdk.npsdk.stub;

import com.netease.mobidroid.util.HashUtil;

/** Signs a text with a key: the MD5 hex of the text followed by the key. */
public class MD5 {
    public static String sign(String string, String key) {
        // The key is appended before hashing: sign("a=1", "k") is the MD5 of "a=1k".
        return HashUtil.hash(string + key, "MD5");
    }
}
