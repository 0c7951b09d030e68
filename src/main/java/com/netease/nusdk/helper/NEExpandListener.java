package com.netease.nusdk.helper;

/** One callback of an extend call: the result, or an error message. */
public interface NEExpandListener {
    /**
     * From SdkManager.extend, result is "" on failure, and errMsg is "" on success.
     */
    void onResponse(String result, String errMsg);
}
