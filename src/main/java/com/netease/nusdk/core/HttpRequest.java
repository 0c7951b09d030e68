package com.netease.nusdk.core;

import com.netease.npsdk.utils.IHttpListener;
import com.netease.npsdk.utils.IPR;
import com.netease.nusdk.net.HttpTask;
import com.netease.nusdk.utils.ByteCodec;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Hears the HttpTasks it is handed on the main thread: a reply is decoded with ByteCodec and read by
 * the listener; a failed task is sent again while retryCount lasts, then the listener hears
 * response(false, null, NETWORK_ERROR).
 */
public class HttpRequest {
    public static final String NETWORK_ERROR = "networkerror";
    /**
     * One pool shared by every HttpRequest unless its executor field is replaced.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public IHttpListener listener;
    public int retryCount;
    /** Connect and read timeout of the tasks, in milliseconds. */
    public int timeout = 10000;
    public ExecutorService executor = EXECUTOR;

    public void onResponse(HttpTask task, byte[] reply) {
        IPR reader;
        try {
            // A reply that fails to decode or parse is handled as a failed task, so it also uses
            // up a retry.
            reader = new IPR(ByteCodec.decode(reply));
        } catch (Exception e) {
            onFailed(task);
            return;
        }
        listener.response(true, reader, "");
    }

    public void onFailed(HttpTask task) {
        // Post-decrement: with retryCount 2 the task is sent twice more and the third failure
        // reaches the listener; the count is never reset.
        if (retryCount-- > 0) {
            executor.submit(task, true);
        } else {
            listener.response(false, null, NETWORK_ERROR);
        }
    }
}
