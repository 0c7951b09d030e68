/*
 * Lets a channel log the player in or out with the game's custom parameters and report through a
 * listener.
 */
package com.netease.nusdk.base;

import android.app.Activity;

import com.netease.nusdk.helper.NEOnlineLoginListener;

/** The channel's login. */
public interface IUserManager {
    void login(Activity activity, Object customParams);

    void logout(Activity activity, Object customParams);

    void setUserListener(Activity activity, NEOnlineLoginListener listener);
}
