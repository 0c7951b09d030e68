/*
 * Builds a GET to the experiments URL from an ExperimentParams, runs it through the DAClient on
 * the AsyncTask's background thread, and on a 200 answer hands the body to
 * DiskBasedCache.saveExperiments and then runs onDone. fillParams is a separate static step a
 * caller applies to the params before building the task.
 */
package com.netease.mobidroid.experiment;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;

import com.netease.mobidroid.BuildConfig;
import com.netease.mobidroid.DAClient;
import com.netease.mobidroid.DeviceInfo;
import com.netease.mobidroid.DiskBasedCache;

/**
 * Fetches the experiments this user is in and hands them to the cache, which saves them and
 * answers variable look-ups from them. onDone, when given, runs after they were saved.
 */
public class ExperimentAsync extends AsyncTask<Void, Void, Void> {
    static final String EXPERIMENT_URL = "https://" + BuildConfig.HOST + "/track/m/experiments";

    private final DiskBasedCache cache;
    private final DAClient client;
    private final ExperimentParams params;
    private final Runnable onDone;

    /**
     * Plain holder of the query values; a field left null is not sent at all.
     */
    public static class ExperimentParams {
        public String userId;
        public String appKey;
        public String appVersion;
        public String appChannel;
    }

    public ExperimentAsync(DiskBasedCache cache, DAClient client, ExperimentParams params, Runnable onDone) {
        this.cache = cache;
        this.client = client;
        this.params = params;
        this.onDone = onDone;
    }

    /**
     * An app version left empty is taken from the installed package.
     */
    public static ExperimentParams fillParams(Context context, ExperimentParams params) {
        // TextUtils.isEmpty is true for both null and "", so either is replaced; the same object
        // is changed in place and returned.
        if (TextUtils.isEmpty(params.appVersion)) {
            params.appVersion = DeviceInfo.getAppVersionName(context);
        }
        return params;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Uri.Builder url = Uri.parse(EXPERIMENT_URL).buildUpon();
        // Only null is skipped: an empty string is still appended, so userId "" gives "userId=" in
        // the URL.
        appendIfSet(url, "userId", params.userId);
        appendIfSet(url, "appKey", params.appKey);
        appendIfSet(url, "appVersion", params.appVersion);
        appendIfSet(url, "appChannel", params.appChannel);
        Pair<Integer, String> result = client.execute(url.build().toString(), null, null);
        if (result != null && result.first == 200) {
            cache.saveExperiments(result.second);
            // onDone runs on the background thread, after the save, and never when the answer is
            // missing or not 200.
            if (onDone != null) {
                onDone.run();
            }
        }
        return null;
    }

    private static void appendIfSet(Uri.Builder url, String key, String value) {
        if (value != null) {
            url.appendQueryParameter(key, value);
        }
    }
}
