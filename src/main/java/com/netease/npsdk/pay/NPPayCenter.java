package com.netease.npsdk.pay;

import com.netease.npsdk.helper.NPSDKHelper;

/** The pay screens' way to the game's pay listener: the one NPSDKHelper was last given. */
public class NPPayCenter {
    private static final NPPayCenter INSTANCE = new NPPayCenter();

    public static NPPayCenter instance() {
        return INSTANCE;
    }

    /**
     * Read at each call, so a listener given to NPSDKHelper later takes over.
     */
    public NPPayListener getPayListener() {
        return NPSDKHelper.payListener;
    }
}
