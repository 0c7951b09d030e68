package com.netease.npsdk.sh.login.callback;

/** Hears whether the login config loaded. */
public interface NeInitCallBack {
    void onInitSuccess();

    void onInitFail(String error);
}
