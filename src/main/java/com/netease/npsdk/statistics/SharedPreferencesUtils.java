package com.netease.npsdk.statistics;

import android.content.Context;
import android.content.SharedPreferences;

/** What the statistics keep between runs: whether the app chunk has reached the server. */
public class SharedPreferencesUtils {
    private static final String NAME = "npsdk_statistics";
    private static final String USERINFO_UPLOADED = "userinfo_uploaded";

    /** True until a packet with the app chunk has been delivered. */
    public static boolean isUploadUserinfoChunk(Context context) {
        // An unwritten flag reads as false, so a fresh install reports the app chunk as still to
        // be sent.
        return !preferences(context).getBoolean(USERINFO_UPLOADED, false);
    }

    static void setUserinfoChunkUploaded(Context context) {
        // apply saves in the background, but later reads in this process already see true.
        preferences(context).edit().putBoolean(USERINFO_UPLOADED, true).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
}
