package com.netease.nusdk.helper;

/** The Unity adapter's extend callback: it receives the result alone. */
public interface NECallback extends NEExpandListener {
    /**
     * Receives the result text alone; on a failed SdkManager.extend this is "".
     */
    void onResult(String data);

    @Override
    default void onResponse(String result, String errMsg) {
        onResult(result);
    }
}
