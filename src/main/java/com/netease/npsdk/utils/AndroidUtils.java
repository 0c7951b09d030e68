package com.netease.npsdk.utils;

import android.content.Context;
import android.util.Log;

/** The application context, kept by NPSdkImpl.init, and logging. */
public class AndroidUtils {
    private static final String TAG = "NPSDK";
    private static Context applicationContext;

    public static void setApplicationContext(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void log(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
