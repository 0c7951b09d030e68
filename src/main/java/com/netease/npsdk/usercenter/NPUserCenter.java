package com.netease.npsdk.usercenter;

import com.netease.npsdk.helper.NPSDKHelper;

/** The login screens' way to the game's login listener: the one NPSDKHelper.login was given. */
public class NPUserCenter {
    private static final NPUserCenter INSTANCE = new NPUserCenter();

    public static NPUserCenter instance() {
        return INSTANCE;
    }

    public NPLoginListener getLoginListener() {
        return NPSDKHelper.loginListener;
    }
}
