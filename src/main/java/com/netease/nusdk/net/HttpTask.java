package com.netease.nusdk.net;

import android.os.Handler;

import com.netease.npsdk.sh.tool.HttpUtils;
import com.netease.nusdk.core.HttpRequest;

import java.io.IOException;

/** One HTTP call; run on a worker thread, it hands the reply body or the failure to its HttpRequest through the handler. */
public class HttpTask implements Runnable {
    /** The only method the SDK sends. */
    public static final int POST = 1;

    /**
     * Posted to as-is for every request.
     */
    private final String url;
    /**
     * Passed to HttpUtils.exchange with the request.
     */
    private final int timeout;
    private final HttpRequest request;
    /**
     * Results are delivered through this handler, so HttpRequest is called on its thread, not on
     * the worker.
     */
    private final Handler handler;
    private byte[] body;

    public HttpTask(String url, int timeout, HttpRequest request, Handler handler) {
        this.url = url;
        this.timeout = timeout;
        this.request = request;
        this.handler = handler;
    }

    public void setBody(int method, byte[] body) {
        this.body = body;
    }

    @Override
    public void run() {
        byte[] reply = null;
        try {
            // The request always goes as POST with an application/octet-stream body. An
            // IOException leaves reply null.
            reply = HttpUtils.exchange(url, "POST", "application/octet-stream", body, timeout);
        } catch (IOException e) {
            android.util.Log.e("NUSDK", "request " + url + " failed: " + e);
        }
        // The lambda needs an effectively final copy, because reply is assigned inside the try.
        final byte[] result = reply;
        handler.post(() -> {
            // A null reply, from a caught IOException, is reported as a failure with no reason;
            // the reason is only logged.
            if (result == null) {
                request.onFailed(this);
            } else {
                request.onResponse(this, result);
            }
        });
    }
}
