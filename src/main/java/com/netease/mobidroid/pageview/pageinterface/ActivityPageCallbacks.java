/*
 * Resume and pause hooks that ActivityLifecycleTracker forwards to each activity's PageTracker.
 */
package com.netease.mobidroid.pageview.pageinterface;

public interface ActivityPageCallbacks {

    void onActivityResume();

    void onActivityPause();
}
