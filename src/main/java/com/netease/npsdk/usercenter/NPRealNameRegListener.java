/*
 * Callback pair for real-name registration: a string on success, a reason on failure.
 */
package com.netease.npsdk.usercenter;

public interface NPRealNameRegListener {
    void realNameRegSuccess(String block);

    void realNameRegFail(String error);
}
