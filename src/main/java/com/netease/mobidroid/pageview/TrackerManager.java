/*
 * Serves as the process-wide entry point that hands out PageTracker instances to activities and
 * fragments. Both factories return null until init has registered the activity lifecycle tracker,
 * or while DAConfig has page logging off, so every caller checks for null.
 */
package com.netease.mobidroid.pageview;

import android.app.Application;
import android.content.Context;

import com.netease.mobidroid.DAConfig;
import com.netease.mobidroid.pageview.pageinterface.ActivityPageCallbacks;
import com.netease.mobidroid.pageview.pageinterface.FragmentPageCallbacks;

public class TrackerManager {
    private boolean hasInited;

    public static TrackerManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Call once: each call registers another ActivityLifecycleTracker, and each of them would time
     * every activity on its own.
     */
    public void init(Context context) {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
        // Set after registration; fragments attached before this got null trackers and stay
        // untracked until they attach again.
        hasInited = true;
    }

    public FragmentPageCallbacks createFragmentTracker(Object object) {
        // The page-log flag is read only when a tracker is created; changing it later does not
        // affect existing trackers.
        if (hasInited && DAConfig.getInstance().isPageLogEnabled()) {
            return new PageTracker(object);
        }
        return null;
    }

    public ActivityPageCallbacks createActivityTracker(Object object) {
        if (hasInited && DAConfig.getInstance().isPageLogEnabled()) {
            return new PageTracker(object);
        }
        return null;
    }

    private static class InstanceHolder {
        private static TrackerManager instance = null;

        public static TrackerManager getInstance() {
            // Created on the first call and reused afterwards.
            if (instance == null) {
                instance = new TrackerManager();
            }
            return instance;
        }
    }
}
