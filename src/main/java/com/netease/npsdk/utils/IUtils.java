package com.netease.npsdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The game's settings from its manifest meta-data, and whether a user is logged in.
 * com.npsdk.appid is the game's id with the SDK; com.npsdk.middlechannelid the channel it is
 * published through (32 is Toutiao).
 */
public class IUtils {
    /**
     * Set and read only through the two accessors below.
     */
    private static boolean loginFlag;

    public static boolean getLoginFlag() {
        return loginFlag;
    }

    public static void setLoginFlag(boolean flag) {
        loginFlag = flag;
    }

    public static String getMiddleAppid() {
        String appId = getMetaDataString(AndroidUtils.getApplicationContext(), "com.npsdk.appid");
        // A missing com.npsdk.appid becomes the empty string, so callers never get null.
        return appId == null ? "" : appId;
    }

    public static int getMiddleChannelId() {
        // A missing key, or one not stored as an integer, reads as 0.
        return getMetaDataInt(AndroidUtils.getApplicationContext(), "com.npsdk.middlechannelid");
    }

    /** The meta-data value as text, or null when the manifest has none. */
    public static String getMetaDataString(Context context, String name) {
        Object value = metaData(context).get(name);
        // Any stored type is turned to text, so an id written as a number in the manifest comes
        // back as its digits.
        return value == null ? null : String.valueOf(value);
    }

    /** The meta-data value as a number, or 0 when the manifest has none. */
    public static int getMetaDataInt(Context context, String name) {
        return metaData(context).getInt(name);
    }

    private static Bundle metaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Never returns null: no meta-data, or a package the manager can't find, gives an
            // empty Bundle.
            return info.metaData == null ? new Bundle() : info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }
}
