/*
 * Tracks when the app enters and leaves the foreground by counting started activities, and turns
 * those moves into session start and stop reports. The first started activity either continues the
 * current session, if the app was in the background under 30 seconds, or reports the stored
 * stopped session and starts a new one with a fresh id. The last stopped activity records the stop
 * time in memory and in the "da_session" preferences, which lets a later start report that stop.
 * Times are in seconds.
 */
package com.netease.mobidroid;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.netease.mobidroid.util.Logger;

@TargetApi(14)
public class LifecycleTracker implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "MainLifecycleCallbacks";
    /**
     * Counts started activities that are not yet stopped; the change from 0 to 1 marks the
     * foreground, and the change from 1 to 0 marks the background.
     */
    private int activeCount = 0;
    private Context context;
    /**
     * Seconds of the last move to the background. It is 0 when no stop is pending or the session
     * was continued, and getSessionStartType reads it.
     */
    private long stopTime = 0;
    private long sessionStartTime;
    /**
     * Counts created minus destroyed activities, apart from activeCount.
     */
    private int aliveCount = 0;
    private DiskBasedCache abTestStore;

    public LifecycleTracker(Context context, DiskBasedCache abTestStore) {
        this.context = context;
        this.abTestStore = abTestStore;
    }

    public int getAliveCount() {
        return aliveCount;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        ++aliveCount;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        activeCount++;
        if (activeCount == 1) {
            resumeOrStartSession();
            DATracker.getInstance().appForeground();
            Logger.debug(TAG, "The app comes to the foreground");
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        activeCount--;
        if (activeCount == 0) {
            recordStopTime();
            DATracker.getInstance().appBackground();
            Logger.debug(TAG, "The app enters into the background");
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        aliveCount--;
    }

    // returning within 30 seconds of going to the background continues the current session
    private void resumeOrStartSession() {
        // With stopTime 0, the difference is the whole current time in seconds, so the start
        // begins a new session. For example, a stop at 1000 and a start at 1020 give 20, under 30,
        // so the session continues and the stored stop time is cleared so it is never reported.
        if ((this.currentTimeSeconds() - stopTime) < 30L) {
            stopTime = 0;
            SharedPrefManager.getInstance(context).putLong("da_session",
                    "session_stop_time", stopTime);
        } else {
            // This must run before the new keys are written, since it reads the previous session's
            // start time and uuid from preferences.
            reportStoppedSession();
            Map<String, Object> sessionStartData = new HashMap<>();
            sessionStartData.put("session_start_type", getSessionStartType());
            String sessionId = UUID.randomUUID().toString().toUpperCase();
            sessionStartData.put("session_uuid", sessionId);
            sessionStartTime = currentTimeSeconds();
            sessionStartData.put("session_start_time", sessionStartTime);
            SharedPrefManager.getInstance(context).putLong("da_session",
                    "session_start_time", sessionStartTime);
            SharedPrefManager.getInstance(context).putString("da_session",
                    "session_uuid", sessionId);
            DATracker.getInstance().startSession(sessionStartData);
        }
    }

    private String getSessionStartType() {
        String startType;
        // A nonzero stopTime here means the start followed a background stay of 30 seconds or
        // more; otherwise a stored type is used, falling back to "normal".
        if (stopTime != 0) {
            startType = "background";
        } else {
            startType = SharedPrefManager.getInstance(context).getString("da_session",
                    "session_start_type", "");
            if (TextUtils.isEmpty(startType)) {
                startType = "normal";
            }
        }
        // The stored type is cleared, so it applies to one session only.
        SharedPrefManager.getInstance(context).putString("da_session",
                "session_start_type", "");
        return startType;
    }

    private void reportStoppedSession() {

        Map<String, Object> sessionStopData = new HashMap<>();
        // This local reads the persisted value and hides the field, so it also works when the
        // in-memory stopTime is 0.
        long stopTime = SharedPrefManager.getInstance(context).getLong("da_session",
                "session_stop_time", 0L);
        if (stopTime != 0) {
            sessionStopData.put("session_stop_time", stopTime);
            sessionStopData.put("session_start_time", SharedPrefManager.getInstance(context).getLong("da_session",
                    "session_start_time", 0L));
            sessionStopData.put("session_uuid", SharedPrefManager.getInstance(context).getString("da_session",
                    "session_uuid", ""));

            DATracker.getInstance().stopSession(sessionStopData);
            // Reported once: a later start finds nothing left to report.
            SharedPrefManager.getInstance(context).putLong("da_session", "session_stop_time", 0L);
        }

    }

    private void recordStopTime() {
        stopTime = currentTimeSeconds();
        SharedPrefManager.getInstance(context).putLong("da_session",
                "session_stop_time", stopTime);
    }

    private long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }
}
