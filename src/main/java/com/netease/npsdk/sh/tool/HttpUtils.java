/*
 * Wraps HttpURLConnection. postRequest and executeHttpGet both go through execute, which encodes
 * the body as UTF-8 JSON, uses one timeout, and decodes the reply as UTF-8. exchange is the raw
 * byte-level call and lets callers choose the content type and timeout.
 */
package com.netease.npsdk.sh.tool;

import com.netease.npsdk.utils.LogHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Plain HTTP calls with JSON or text bodies; each returns the reply text, or null on failure. */
public class HttpUtils {
    public static String postRequest(String url, String body) {
        return execute(url, "POST", body);
    }

    public static String executeHttpGet(String url) {
        return execute(url, "GET", null);
    }

    private static String execute(String url, String method, String body) {
        try {
            byte[] reply = exchange(url, method, "application/json; charset=utf-8",
                    body == null ? null : body.getBytes(StandardCharsets.UTF_8), 10000);
            return new String(reply, StandardCharsets.UTF_8);
        } catch (IOException e) {
            // MalformedURLException is a subclass of IOException, so a bad URL is also logged and
            // returns null.
            LogHelper.log(method + " " + url + " failed: " + e);
            return null;
        }
    }

    /**
     * One HTTP call: sends body (none when it is null) and returns the reply body; a status other
     * than 200 is an IOException.
     */
    public static byte[] exchange(String url, String method, String contentType, byte[] body, int timeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod(method);
            // The body must be written before getResponseCode. Reading the status sends the
            // request, and after that no output can be written.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            // Any status other than 200 fails here, including other 2xx codes such as 204.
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
            // Runs on success and on every exception, so the connection is always released.
            connection.disconnect();
        }
    }
}
