package com.netease.npsdk.usercenter;

import com.netease.npsdk.helper.NPSDKHelper;
import com.netease.npsdk.sh.login.bean.User;

import java.util.ArrayList;
import java.util.List;

/** The login screens' way to the game's login listener: the one NPSDKHelper.login was given. */
public class NPUserCenter {
    private static final NPUserCenter INSTANCE = new NPUserCenter();
    /** The accounts that logged in on the device, the last first (see AccountUtil). */
    public List<User> accountList = new ArrayList<>();

    public static NPUserCenter instance() {
        return INSTANCE;
    }

    public NPLoginListener getLoginListener() {
        // The field is read on every call, so the listener from the latest login is the one used.
        return NPSDKHelper.loginListener;
    }
}
