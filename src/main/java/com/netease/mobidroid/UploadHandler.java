package com.netease.mobidroid;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.netease.mobidroid.util.Logger;
import com.netease.mobidroid.util.Pair;

import java.nio.charset.Charset;

/**
 * Sends what the session handler prepared, on its own thread, and tells the session handler how
 * it went: batches (what 0) and the app activation (what 3) go to the URL they carry, the app
 * info (what 1) to the activation URL, and remote debug records (what 2 and 4) to the debug URL.
 */
public class UploadHandler extends Handler {
    private static final String TAG = "DA.UploadHandler";
    static final String ACTIVATE_URL = "https://" + BuildConfig.HOST + "/track/m/activate";
    static final String DEBUG_URL = "https://" + BuildConfig.HOST + "/track/m/debug";

    private final SessionHandler owner;
    private final DAClient client;

    public UploadHandler(SessionHandler owner, Looper looper, DAClient client) {
        super(looper);
        this.owner = owner;
        this.client = client;
    }

    /**
     * Each outcome goes back to the owner as an empty message. Debug records never get a reply.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // A batch pair holds the data first and the URL second. The owner always hears back:
            // it is told to clear the uploaded records on success, or to reset the upload
            // otherwise.
            case 0: {
                Pair<String, String> batch = (Pair<String, String>) msg.obj;
                boolean sent = send(batch.second, batch.first);
                owner.sendEmptyMessage(sent ? SessionHandler.MESSAGE_CLEAR_UPLOADED : SessionHandler.MESSAGE_RESET_UPLOAD);
                break;
            }
            case 1:
                if (send(ACTIVATE_URL, (String) msg.obj)) {
                    owner.sendEmptyMessage(SessionHandler.MESSAGE_MARK_ACTIVATED);
                }
                break;
            // A failed debug send is dropped without a retry.
            case 2:
            case 4:
                send(DEBUG_URL, (String) msg.obj);
                break;
            // This pair has the same order as a batch. Only success is reported, so after a
            // failure the app stays unmarked.
            case 3: {
                Pair<String, String> activation = (Pair<String, String>) msg.obj;
                if (send(activation.second, activation.first)) {
                    owner.sendEmptyMessage(SessionHandler.MESSAGE_MARK_APP_ACTIVATED);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * True only for HTTP 200. A null result, any other status, or any exception counts as failure,
     * including null data, which throws inside the try. The body is sent as UTF-8.
     */
    private boolean send(String url, String data) {
        try {
            android.util.Pair<Integer, String> result = client.execute(url, null, data.getBytes(Charset.forName("UTF-8")));
            Logger.debug(TAG, url + " answered " + (result == null ? null : result.first));
            return result != null && result.first == 200;
        } catch (Exception e) {
            Logger.debug(TAG, "Sending failed: " + e);
            return false;
        }
    }
}
