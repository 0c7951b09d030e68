package com.netease.mobidroid;

import com.netease.mobidroid.util.Logger;

/**
 * Options handed to DATracker.enableWithConfiguration.
 */
public class DAConfiguration {
    /**
     * Each configuration gets its own default client unless the field is replaced.
     */
    DAClient client = new DefaultHttpClient();
    String appKey;
    String channel;
    String appVersion;
    // upload automatically on background and after a session starts
    boolean sessionOptions = true;
    // upload only on wifi
    boolean uploadOptions = false;

    public DAConfiguration setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public DAConfiguration setAppChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public DAConfiguration setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    /**
     * This changes Logger process-wide at once, not when the configuration is applied.
     */
    public DAConfiguration enableLog(boolean enable) {
        Logger.setDebug(enable);
        return this;
    }
}
