/*
 * Writes debug messages to the Android log under the NPSDK tag.
 */
package com.netease.npsdk.utils;

import android.util.Log;

public class LogHelper {
    private static final String TAG = "NPSDK";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
