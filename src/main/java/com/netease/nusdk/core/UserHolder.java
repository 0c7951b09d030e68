package com.netease.nusdk.core;

import com.netease.nusdk.helper.NEOnlineUser;

/** The user of the channel's last login, for whom orders are created; null before a login and after a logout. */
public class UserHolder {
    /**
     * The one shared holder; every caller sees the same user.
     */
    private static final UserHolder INSTANCE = new UserHolder();

    /**
     * Public and mutable: callers set it on login and clear it on logout. It is null when no one
     * is logged in.
     */
    public NEOnlineUser user;

    public static UserHolder getInstance() {
        return INSTANCE;
    }
}
