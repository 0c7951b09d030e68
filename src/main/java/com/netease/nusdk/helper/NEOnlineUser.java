package com.netease.nusdk.helper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user as the game sees it: the channel's user id, name and session token.
 */
public class NEOnlineUser {
    private final String channelUserId;
    private final String userName;
    private final String token;

    public NEOnlineUser(String channelUserId, String userName, String token) {
        this.channelUserId = channelUserId;
        this.userName = userName;
        this.token = token;
    }

    public String getChannelUserId() {
        return channelUserId;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }

    /** The user as the JSON text a Unity game receives. */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", channelUserId).put("userName", userName).put("token", token);
        } catch (JSONException e) {
            // put only fails for a null name or a non-finite number, so this cannot happen with
            // these constant keys.
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
