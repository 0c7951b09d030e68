package com.netease.npsdk.usercenter;

public interface NPLoginListener {
    void loginSuccess(NPUserInfo userInfo);

    /** Reasons include "init_fail", "ccf_visitor", "cancle_user_protocol", a server message. */
    void loginFail(String error);

    void loginUiClose();

    /**
     * For an account switch, msg is BoltrendResult.SWITCH_ACCOUNT_MSG.
     */
    void logoutSuccess(int code, String msg);
}
