package com.netease.nusdk.base;

import android.app.Activity;

import com.netease.nusdk.helper.NEOnlineUser;

/**
 * Makes the game's user from what the channel's login returned.
 */
public interface INEOnlineUserHoloder {
    static NEOnlineUser createUser(Activity activity, String userId, String userName, String token) {
        return new NEOnlineUser(userId, userName, token);
    }
}
