/*
 * Base class for framework fragments whose on-screen time should be reported. It creates a page
 * tracker on attach, drops it on detach, and forwards resume, pause, hide and visible-hint changes
 * to it. The visible hint is passed along so that a pager page that is resumed but not shown does
 * not start timing.
 */
package com.netease.mobidroid.pageview;

import android.app.Fragment;
import android.app.Activity;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.netease.mobidroid.pageview.pageinterface.FragmentPageCallbacks;

@RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
public class HubbleBaseFragment extends Fragment {

    private FragmentPageCallbacks pageTracker;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The tracker is null unless TrackerManager.init has run and page logging is enabled, so
        // every callback below checks for null.
        pageTracker = TrackerManager.getInstance().createFragmentTracker(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing it means a later attach builds a fresh tracker with a new page id.
        pageTracker = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pageTracker != null) {
            pageTracker.onResume(getUserVisibleHint());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pageTracker != null) {
            pageTracker.onPause(getUserVisibleHint());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (pageTracker != null) {
            pageTracker.onHiddenChanged(hidden);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (pageTracker != null) {
            // isResumed tells the tracker whether the hint changes while the fragment is live;
            // before resume the change is ignored, and onResume starts timing instead.
            pageTracker.onUserVisibleHintChanged(isVisibleToUser, isResumed());
        }
    }

}
