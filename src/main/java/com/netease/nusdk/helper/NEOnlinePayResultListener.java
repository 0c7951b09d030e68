package com.netease.nusdk.helper;

public interface NEOnlinePayResultListener {
    void onSuccess(String orderNo);

    void onFailed(String orderNo, String msg);

    /** A failure known before any order number exists. */
    default void onFailed(String msg) {
        // The order number is "", never null.
        onFailed("", msg);
    }
}
