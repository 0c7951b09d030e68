/*
 * Stand-in for the Toutiao AppLog SDK's AppLogNewUtils (an outside analytics service).
 * Each event is kept, in order, as "name params" for a run to read.
 */
package com.ss.android.common.lib;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AppLogNewUtils {
    public static final List<String> events = new ArrayList<>();

    public static synchronized void onEventV3(String event, JSONObject params) {
        events.add(event + " " + params);
    }
}
