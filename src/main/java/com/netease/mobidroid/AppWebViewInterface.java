package com.netease.mobidroid;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.netease.mobidroid.util.Logger;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The JavaScript bridge that DATracker.showUpWebView adds to a WebView. A page calls
 * track(record) with one record as JSON ({"dataType":"e","eventId":…,"time":ms,"attributes":{…}});
 * the custom properties given to showUpWebView go into its attributes, and the record is handed
 * to the tracker, which stores it like its own.
 */
public class AppWebViewInterface {
    private static final String TAG = "DA.AppWebViewInterface";
    private final JSONObject customProperties;

    /**
     * The context is not kept.
     */
    public AppWebViewInterface(Context context, JSONObject customProperties) {
        this.customProperties = customProperties;
    }

    @JavascriptInterface
    public void track(String record) {
        try {
            JSONObject json = new JSONObject(record);
            if (customProperties != null) {
                JSONObject attributes = json.optJSONObject("attributes");
                if (attributes == null) {
                    json.put("attributes", attributes = new JSONObject());
                }
                for (Iterator<String> keys = customProperties.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // A key the page already set keeps the page's value. Custom properties only
                    // fill keys that are absent.
                    if (!attributes.has(key)) {
                        attributes.put(key, customProperties.get(key));
                    }
                }
            }
            DATracker tracker = DATracker.getInstance();
            // If the tracker is not set up yet, the record is dropped.
            if (tracker != null) {
                tracker.trackH5Event(json.toString());
            }
        } catch (Exception e) {
            // Bad JSON or any other failure is only logged. Nothing is thrown back into the page.
            Logger.debug(TAG, "Invalid record from the page: " + e);
        }
    }
}
