package com.netease.nusdk.net;

import android.os.Handler;

import com.netease.nusdk.core.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** One HTTP call; run on a worker thread, it hands the reply body or the failure to its HttpRequest through the handler. */
public class HttpTask implements Runnable {
    /** The only method the SDK sends. */
    public static final int POST = 1;

    private final String url;
    private final int timeout;
    private final HttpRequest request;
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
            reply = send();
        } catch (IOException e) {
            android.util.Log.e("NUSDK", "request " + url + " failed: " + e);
        }
        final byte[] result = reply;
        handler.post(() -> {
            if (result == null) {
                request.onFailed(this);
            } else {
                request.onResponse(this, result);
            }
        });
    }

    private byte[] send() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                reply.write(buffer, 0, n);
            }
            in.close();
            return reply.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
