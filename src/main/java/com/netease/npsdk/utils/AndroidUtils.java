package com.netease.npsdk.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

/** The application context, kept by NPSdkImpl.init, logging, and the mobile data switch. */
public class AndroidUtils {
    private static final String TAG = "NPSDK";
    private static Context applicationContext;

    public static void setApplicationContext(Context context) {
        // Keeps the application context rather than an activity, so no screen is held past its
        // life.
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        // Null until setApplicationContext has run.
        return applicationContext;
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void log(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    /**
     * Turns mobile data on or off (Android 8 and later). It needs the system's MODIFY_PHONE_STATE
     * permission; without it the refusal is logged.
     */
    public static void setMobileDataEnabled(boolean enabled) {
        // TelephonyManager.setDataEnabled exists only from API 26. Earlier versions do nothing
        // here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        try {
            ((TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(enabled);
        } catch (SecurityException e) {
            log(e);
        }
    }
}
