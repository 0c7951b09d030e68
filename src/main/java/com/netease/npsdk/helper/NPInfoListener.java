package com.netease.npsdk.helper;

/** code 0 is success; 10 a network error, 13 a server error, 14 bad data. */
public interface NPInfoListener {
    /**
     * info is the server's text for 0 and 13, and a local resource string for 10.
     */
    void onCallBack(int code, String info);
}
