/*
 * Sends an HTTP request with up to three attempts and turns the JSON reply into a code and message
 * pair. execute calls sendWithRetry, which opens a fresh connection on each attempt, applies the
 * headers, an optional SSL socket factory from DAConfig and the timeouts, POSTs the body when one
 * is given and reads the whole reply through readStream. execute then checks the reply's code
 * field, not the HTTP status. A code of 200 yields the data field or "Success", any other code
 * yields "Failure", unparsable JSON yields 4004, and no reply at all yields null.
 */
package com.netease.mobidroid;

import android.text.TextUtils;
import android.util.Pair;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

import com.netease.mobidroid.util.Logger;

public class DefaultHttpClient implements DAClient {

    private String TAG = "DA.DefaultClient";

    @Override
    public Pair<Integer, String> execute(String url, Map<String, String> headers, byte[] body) {

        byte[] result = sendWithRetry(url, headers, body);

        if (result == null) {
            Logger.debug(TAG, "the response is null, abort");
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(new String(result));
            // optInt yields 0 when code is missing or not numeric, so such a reply takes the
            // failure branch.
            int code = jsonObject.optInt("code");

            if (code == HttpURLConnection.HTTP_OK) {
                String message = jsonObject.optString("data");
                message = TextUtils.isEmpty(message) ? "Success" : message;
                Logger.debug(TAG, "Success: " + code);
                return new Pair<Integer, String>(code, message);
            } else {
                Logger.debug(TAG, "Failure, response code: " + code);
                return new Pair<Integer, String>(code, "Failure");
            }
        } catch (JSONException e) {
            Logger.debug(TAG, "Failed to transfer response from the internet to JsonObject: " + e.getLocalizedMessage());
            return new Pair<Integer, String>(
                    4004,
                    "Failed to transfer response from the internet to JsonObject");
        }
    }

    /**
     * Returns the raw reply from the first attempt that succeeds, or null after three failures.
     * Any exception counts as one failed attempt, including the IOException that getInputStream
     * throws for HTTP error statuses, so an error status is retried like a timeout.
     */
    public byte[] sendWithRetry(String urlString, Map<String,String> headers, byte body[]) {
        int tries = 0;
        final int maxTries = 3;
        boolean keepTrying = true;
        byte[] response = null;

        Logger.verbose(TAG, "Attempting request to " + urlString);
        while (tries < maxTries && keepTrying) {
            InputStream in = null;
            OutputStream out = null;
            HttpURLConnection connection = null;
            BufferedOutputStream outputStream = null;
            try {
                URL url = new URL(urlString);
                connection = (HttpURLConnection) url.openConnection();
                SSLSocketFactory sslSocketFactory = DAConfig.getInstance().getSslSocketFactory();
                if (sslSocketFactory != null &&
                        connection instanceof HttpsURLConnection) {
                    ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
                }
                // An unreachable host fails an attempt after 2 s, and a stalled read fails it
                // after 10 s.
                connection.setConnectTimeout(2000);
                connection.setReadTimeout(10000);
                if (headers != null) {
                    for (String headerKey : headers.keySet()) {
                        connection.setRequestProperty(headerKey, headers.get(headerKey));
                    }
                }
                if (body != null) { // When the body of the message is empty don't write to outputStream
                    connection.setRequestMethod("POST");
                    // Fixed-length mode sends a Content-Length header and streams the body without
                    // buffering it again inside the connection.
                    connection.setFixedLengthStreamingMode(body.length);
                    connection.setDoOutput(true);
                    out = connection.getOutputStream();
                    outputStream = new BufferedOutputStream(out);
                    outputStream.write(body);
                    outputStream.flush();

                    // Closed and nulled on success so the finally block does not close them a
                    // second time.
                    outputStream.close();
                    outputStream = null;
                    out.close();
                    out = null;
                }
                in = connection.getInputStream();
                response = readStream(in);
                in.close();
                in = null;
                keepTrying = false;
            } catch (Exception e) {
                Logger.debug(TAG, "Error occured during data sending, abort reason: " + e.getMessage());
                tries += 1;
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) { }
                }

                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) { }
                }

                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) { }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        // tries reaches 3 only when all three attempts failed; any success ends the loop through
        // keepTrying with fewer tries counted.
        if (tries >= maxTries) {
            Logger.verbose(TAG, "Could not connect to DATracker service after three retries.");
        }
        return response;
    }

    /**
     * Copies the stream in 8 KB chunks until read returns -1. An empty reply gives an empty array,
     * which execute then fails to parse and reports as 4004.
     */
    private static byte[] readStream(InputStream in) throws IOException {
        int bufferSize = 8192;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[bufferSize];
        int bytesRead = 0;
        while ((bytesRead = in.read(buffer, 0, buffer.length)) != -1) {
            baos.write(buffer, 0, bytesRead);
        }
        baos.flush();
        return baos.toByteArray();
    }
}
