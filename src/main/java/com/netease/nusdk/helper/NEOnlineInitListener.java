package com.netease.nusdk.helper;

/**
 * Hears the result of SDK initialisation: code 0 is success, any other code a failure described by desc.
 */
public interface NEOnlineInitListener {
    /**
     * SdkManager sends this code with an empty desc.
     */
    int INIT_SUCCESS = 0;
    /**
     * SdkManager sends this code with the text of the exception that the channel's onCreate threw.
     */
    int INIT_FAILED = 1;

    void afterInit(int code, String desc);
}
