package com.netease.mobidroid;

import android.util.Pair;

import java.util.Map;

/**
 * Sends one request: a POST with the body, or a GET when the body is null. Returns the service's
 * code and data, or null when no answer came.
 */
public interface DAClient {
    /**
     * The Integer is the code from the answer body, not the HTTP status.
     */
    Pair<Integer, String> execute(String url, Map<String, String> headers, byte[] body);
}
