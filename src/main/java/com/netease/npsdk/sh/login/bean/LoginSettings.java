/*
 * Holds one process-wide instance, created lazily by the synchronized getInstance; putLogin saves
 * the flag with apply, which writes it asynchronously.
 */
package com.netease.npsdk.sh.login.bean;

import android.content.Context;
import android.content.SharedPreferences;

/** The saved "logged in" setting of the game's install. */
public class LoginSettings {
    private static LoginSettings instance;
    private final SharedPreferences prefs;

    private LoginSettings(Context context) {
        // The application context is used so the singleton does not keep hold of whichever
        // Activity first asked for it.
        prefs = context.getApplicationContext().getSharedPreferences("LoginSettings", Context.MODE_PRIVATE);
    }

    public static synchronized LoginSettings getInstance(Context context) {
        if (instance == null) {
            instance = new LoginSettings(context);
        }
        return instance;
    }

    public void putLogin(boolean login) {
        prefs.edit().putBoolean("login", login).apply();
    }
}
