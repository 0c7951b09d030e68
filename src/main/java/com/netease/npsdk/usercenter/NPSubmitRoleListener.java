package com.netease.npsdk.usercenter;

/** Hears the result of NPSDKHelper.submitRoleInfo: the server's message, or why it failed. */
public interface NPSubmitRoleListener {
    void submitRoleSuccess(String info);

    /**
     * error says why the submit failed.
     */
    void submitRoleFail(String error);
}
