/*
 * Holds public mutable fields. The constructor copies its four arguments straight in and does not
 * check them for null.
 */
package com.netease.npsdk.usercenter;

/** The logged-in user handed to the game's NPLoginListener. */
public class NPUserInfo {
    public long user_id;
    public String user_name;
    public String session_id;
    public String extend;

    public NPUserInfo(long userId, String userName, String sessionId, String extend) {
        this.user_id = userId;
        this.user_name = userName;
        this.session_id = sessionId;
        this.extend = extend;
    }
}
