/*
 * Wraps Android SharedPreferences for named preference files, including the activation and session
 * files whose names and keys it defines. Every getInstance call replaces the static context and
 * returns the same instance. Each read or write then resolves the file through the most recently
 * stored context, so getInstance must run before any other method. Writes use commit, which saves
 * to disk before returning.
 */
package com.netease.mobidroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

public class SharedPrefManager {
    private static final String TAG = "DASharePref";
    public static final String ACTIVATE_PREFS = "da_activate";
    public static final String KEY_ACTIVATE = "activate";

    public static final String SESSION_PREFS = "da_session";
    public static final String KEY_SESSION_STOP_TIME = "session_stop_time";
    public static final String KEY_SESSION_START_TIME = "session_start_time";
    public static final String KEY_SESSION_UUID = "session_uuid";
    public static final String KEY_SESSION_START_TYPE = "session_start_type";

    public static final String START_TYPE_NORMAL = "normal";
    public static final String START_TYPE_BACKGROUND = "background";
    public static final String START_TYPE_CRASH = "crash";


    private static Context context;

    /**
     * Overwrites the shared context on every call; the instance itself is created once by the
     * holder.
     */
    public static final SharedPrefManager getInstance(@NonNull Context ctx) {
        context = ctx;
        return SharedPrefHolder.INSTANCE;
    }


    private SharedPreferences getPreferences(String prefsName) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public void putString(@NonNull String prefsName, @NonNull String key, @NonNull String value) {
        SharedPreferences preferences = getPreferences(prefsName);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void putLong(@NonNull String prefsName, @NonNull String key, long value) {
        SharedPreferences preferences = getPreferences(prefsName);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Returns defaultValue when the file or the key does not exist yet.
     */
    public String getString(@NonNull String prefsName, @NonNull String key, String defaultValue) {
        SharedPreferences preferences = getPreferences(prefsName);
        return preferences.getString(key, defaultValue);
    }

    public long getLong(@NonNull String prefsName, @NonNull String key, long defaultValue) {
        SharedPreferences preferences = getPreferences(prefsName);
        return preferences.getLong(key, defaultValue);
    }

    private static class SharedPrefHolder {
        private static final SharedPrefManager INSTANCE = new SharedPrefManager();
    }
    private SharedPrefManager() {
    }
}
