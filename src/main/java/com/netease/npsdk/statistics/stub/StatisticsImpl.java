/*
 * The shared instance turns each event's flat JSON into a property map and queues it in
 * StatisticUploader. It then asks the payment-event uploader to start sending.
 */
package com.netease.npsdk.statistics.stub;

import com.netease.npsdk.statistics.APaymentUserEventUploader;
import com.netease.npsdk.statistics.StatisticUploader;
import com.netease.npsdk.utils.AndroidUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** The SDK's own statistics: records its events and starts their upload to the SDK's server. */
public class StatisticsImpl {
    public static final StatisticsImpl instance = new StatisticsImpl();

    private final APaymentUserEventUploader uploader = new APaymentUserEventUploader();

    /** A user's login; json holds the user's id: {"userid":<long>}. */
    public void login(String json) {
        record("login", json);
    }

    private void record(String name, String json) {
        // The LinkedHashMap keeps the JSON key order. getString coerces non-string values, so
        // {"userid":42} becomes "42".
        Map<String, String> properties = new LinkedHashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                properties.put(key, object.getString(key));
            }
        } catch (JSONException e) {
            AndroidUtils.log(e);
        }
        StatisticUploader.addEvent(name, properties);
        uploader.startUpload(0);
    }
}
