/*
 * Registered by TrackerManager.init, it gives each activity its own page tracker and forwards
 * resume and pause to it, so the time between them is reported as that activity's stay. Trackers
 * live in a WeakHashMap keyed by activity. They are created on create, looked up on resume and
 * pause, and removed on destroy.
 */
package com.netease.mobidroid.pageview;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.netease.mobidroid.pageview.pageinterface.ActivityPageCallbacks;

import java.util.WeakHashMap;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Weak keys let an entry drop once its activity is garbage collected, even if
     * onActivityDestroyed never removed it.
     */
    private WeakHashMap<Activity, ActivityPageCallbacks> activityTrackers = new WeakHashMap<>();

    private WeakHashMap<Activity, ActivityPageCallbacks> getActivityTrackers() {
        if (activityTrackers == null) {
            activityTrackers = new WeakHashMap<>();
        }
        return activityTrackers;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // May store null when tracking is off or not yet initialised; onActivityResumed then tries
        // again.
        getActivityTrackers().put(activity, TrackerManager.getInstance().createActivityTracker(activity));
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        ActivityPageCallbacks tracker = getActivityTrackers().get(activity);
        // Covers activities created before this callback was registered, or whose tracker came
        // back null at creation, for example because page logging was switched on later.
        if (tracker == null) {
            tracker = TrackerManager.getInstance().createActivityTracker(activity);
            getActivityTrackers().put(activity, tracker);
        }
        if (tracker != null) {
            tracker.onActivityResume();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ActivityPageCallbacks tracker = getActivityTrackers().get(activity);
        if (tracker != null) {
            tracker.onActivityPause();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        getActivityTrackers().remove(activity);
    }


}
