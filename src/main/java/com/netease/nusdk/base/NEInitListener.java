package com.netease.nusdk.base;

import com.netease.nusdk.helper.NEOnlineInitListener;

/**
 * The native adapter's form of the init listener: success and failure as two calls.
 */
public interface NEInitListener extends NEOnlineInitListener {
    void onSuccess();

    void onFailed(String code, String desc);

    @Override
    default void afterInit(int code, String desc) {
        // Any code but INIT_SUCCESS is a failure, and the number reaches onFailed as its decimal
        // text.
        if (code == INIT_SUCCESS) {
            onSuccess();
        } else {
            onFailed(String.valueOf(code), desc);
        }
    }
}
