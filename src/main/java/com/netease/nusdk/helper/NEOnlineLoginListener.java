package com.netease.nusdk.helper;

/**
 * The game's login listener. The channel reports through onLoginSuccess, onLoginFailed and onLogout;
 * each hands the result on to the shape a game implements: the native adapter's onSuccess, onFailed
 * and onLogout(), or the Unity adapter's afterLogin.
 */
public interface NEOnlineLoginListener {
    int LOGIN_SUCCESS = 0;
    int LOGIN_FAILED = 1;
    int LOGOUT = 2;

    /**
     * The user must not be null: its token is read first. A null customParams reaches afterLogin
     * as the text "null".
     */
    default void onLoginSuccess(NEOnlineUser user, Object customParams) {
        onSuccess(user, user.getToken());
        // Both shapes are called every time, so a game overrides only the one it uses; the other
        // stays a no-op.
        afterLogin(LOGIN_SUCCESS, String.valueOf(customParams), user.toJson());
    }

    default void onLoginFailed(String reason, Object customParams) {
        onFailed(reason, String.valueOf(customParams));
        // Here desc is the reason and data is the custom params text.
        afterLogin(LOGIN_FAILED, reason, String.valueOf(customParams));
    }

    default void onLogout(Object customParams) {
        onLogout();
        // Logout passes no data, so data is the empty string.
        afterLogin(LOGOUT, String.valueOf(customParams), "");
    }

    default void onSuccess(NEOnlineUser user, String token) {
    }

    default void onFailed(String status, String msg) {
    }

    default void onLogout() {
    }

    default void afterLogin(int code, String desc, String data) {
    }
}
