/*
 * Stand-in for the Toutiao AppLog SDK's TeaAgent (an outside analytics service).
 * It keeps the configuration it was started with and each call, in order, for a run to read.
 */
package com.ss.android.common.applog;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class TeaAgent {
    public static final List<String> calls = new ArrayList<>();
    public static TeaConfig config;
    public static boolean debug;

    public static void setDebug(boolean on) {
        debug = on;
    }

    public static synchronized void init(TeaConfig teaConfig) {
        config = teaConfig;
        calls.add("init(" + teaConfig.appName + ", " + teaConfig.channel + ", " + teaConfig.aid + ")");
    }

    public static synchronized void onResume(Activity activity) {
        calls.add("onResume(" + activity.getClass().getSimpleName() + ")");
    }

    public static synchronized void onPause(Activity activity) {
        calls.add("onPause(" + activity.getClass().getSimpleName() + ")");
    }
}
