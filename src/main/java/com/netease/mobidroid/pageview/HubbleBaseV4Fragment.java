/*
 * Gives support-library fragments the same tracking as HubbleBaseFragment: a tracker made on
 * attach and cleared on detach receives resume, pause, hidden and visible-hint changes. Each event
 * passes the visible hint or the resumed state, so only a page that is both resumed and visible is
 * timed.
 */
package com.netease.mobidroid.pageview;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.netease.mobidroid.pageview.pageinterface.FragmentPageCallbacks;

public class HubbleBaseV4Fragment extends Fragment {

    private FragmentPageCallbacks pageTracker;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Null unless tracking is initialised and page logging is enabled; the callbacks below skip
        // a null tracker.
        pageTracker = TrackerManager.getInstance().createFragmentTracker(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the tracker on detach gives the next attach a new tracker and a new page id.
        pageTracker = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pageTracker != null) {
            // A page resumed while not visible to the user, such as an off-screen pager page,
            // starts no timer.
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
            pageTracker.onUserVisibleHintChanged(isVisibleToUser, isResumed());
        }
    }

}
