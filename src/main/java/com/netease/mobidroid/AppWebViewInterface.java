package com.netease.mobidroid;

import android.content.Context;

import org.json.JSONObject;

/**
 * The JavaScript bridge that DATracker.showUpWebView adds to a WebView.
 */
public class AppWebViewInterface {
    private final Context context;
    private final JSONObject customProperties;

    public AppWebViewInterface(Context context, JSONObject customProperties) {
        this.context = context;
        this.customProperties = customProperties;
    }
}
