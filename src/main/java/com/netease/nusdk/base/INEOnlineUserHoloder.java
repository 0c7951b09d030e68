package com.netease.nusdk.base;

import android.app.Activity;

import com.netease.nusdk.core.UserHolder;
import com.netease.nusdk.helper.NEOnlineUser;

/**
 * Makes the game's user from what the channel's login returned; it is the user orders are created for.
 */
public interface INEOnlineUserHoloder {
    static NEOnlineUser createUser(Activity activity, String userId, String userName, String token) {
        // Replaces any earlier user in the shared UserHolder; the activity argument is not read
        // here.
        UserHolder.getInstance().user = new NEOnlineUser(userId, userName, token);
        return UserHolder.getInstance().user;
    }
}
