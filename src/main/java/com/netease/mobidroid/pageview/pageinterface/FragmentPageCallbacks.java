/*
 * Fragment lifecycle and visibility hooks that the Hubble base fragments forward to PageTracker,
 * which starts or stops its timer.
 */
package com.netease.mobidroid.pageview.pageinterface;

public interface FragmentPageCallbacks {
    void onResume(boolean userVisibleHint);

    void onUserVisibleHintChanged(boolean isVisibleToUser, boolean isResumed);

    void onPause(boolean userVisibleHint);

    void onHiddenChanged(boolean hidden);
}
