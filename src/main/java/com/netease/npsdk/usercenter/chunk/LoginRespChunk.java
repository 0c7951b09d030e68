/*
 * Holds one decoded LOGIN_RESP reply as public fields.
 */
package com.netease.npsdk.usercenter.chunk;

/** The LOGIN_RESP chunk: the result and, on success, the logged-in user. */
public class LoginRespChunk {
    public int result;
    public String msg;
    /**
     * LoginRespChunkParser fills this field and those after it only when result is 0; otherwise
     * they stay null or 0.
     */
    public String userName;
    public long userId;
    public String sessionId;
    public long expireAt;
    public int verified;
    public String ticket;
    public String account;
    public String avatar;

    @Override
    public String toString() {
        // Leaves out sessionId, ticket and avatar.
        return "LoginRespChunk{result=" + result + ", msg=" + msg + ", userId=" + userId + ", userName=" + userName
                + ", account=" + account + ", verified=" + verified + ", expireAt=" + expireAt + "}";
    }
}
