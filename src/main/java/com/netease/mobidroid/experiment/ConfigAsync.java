/*
 * Runs on an AsyncTask: doInBackground builds the config URL with the app key as a query
 * parameter, issues a GET through the given DAClient, and passes the body on to
 * DiskBasedCache.saveConfig.
 */
package com.netease.mobidroid.experiment;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Pair;

import com.netease.mobidroid.BuildConfig;
import com.netease.mobidroid.DAClient;
import com.netease.mobidroid.DiskBasedCache;

/**
 * Fetches the SDK config for the app key and hands it to the cache, which saves and applies it.
 */
public class ConfigAsync extends AsyncTask<Void, Void, Void> {
    static final String CONFIG_URL = "https://" + BuildConfig.HOST + "/track/m/config";

    private final DiskBasedCache cache;
    private final DAClient client;
    private final String appKey;

    public ConfigAsync(DiskBasedCache cache, DAClient client, String appKey) {
        this.cache = cache;
        this.client = client;
        this.appKey = appKey;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        String url = Uri.parse(CONFIG_URL).buildUpon().appendQueryParameter("appKey", appKey).build().toString();
        // A null body makes the DAClient send a GET.
        Pair<Integer, String> result = client.execute(url, null, null);
        // Only a 200 answer reaches saveConfig; any other code, or a null result when no answer
        // came, leaves the cache untouched.
        if (result != null && result.first == 200) {
            cache.saveConfig(result.second);
        }
        return null;
    }
}
