/*
 * Times how long one activity or fragment stays visible and reports each stay as a duration event
 * through DATracker. Lifecycle callbacks decide when startTimer and stopTimer run. isStarted makes
 * repeated starts do nothing, and startTime keeps the moment timing began. On stop, the attributes
 * and event id from the page itself are merged into the tracker's own HubblePageInfo before
 * reporting, if the page implements IHubblePageInfo.
 */
package com.netease.mobidroid.pageview;

import android.text.TextUtils;

import com.netease.mobidroid.DATracker;
import com.netease.mobidroid.util.Logger;
import com.netease.mobidroid.pageview.pageinterface.ActivityPageCallbacks;
import com.netease.mobidroid.pageview.pageinterface.FragmentPageCallbacks;
import com.netease.mobidroid.pageview.pageinterface.IHubblePageInfo;

import java.lang.ref.WeakReference;

public class PageTracker implements ActivityPageCallbacks, FragmentPageCallbacks {
    private static final String TAG = "PageTracker";

    private static final String PAGE_DURATION_KEY = "page_duration";

    /**
     * 停留时长的最小值
     */
    private static final long MIN_DURATION_MS = 50;

    private HubblePageInfo pageInfo;
    /**
     * Held weakly so the tracker does not keep a destroyed page alive; it is read only at stop
     * time, so the page can change its info while shown.
     */
    private WeakReference<IHubblePageInfo> pageInfoRef;
    private long startTime;
    private boolean isStarted;

    public PageTracker(Object object) {
        bindTarget(object);
    }

    private void bindTarget(Object object) {
        if (object == null) {
            return;
        }
        if (object instanceof IHubblePageInfo) {
            pageInfoRef = new WeakReference<IHubblePageInfo>((IHubblePageInfo) object);
        }
        // The page's class name becomes the page name and the default event id; for a null target
        // pageInfo stays null.
        pageInfo = new HubblePageInfo(object.getClass().getCanonicalName());// 初始化一份基本属性
    }

    @Override
    public void onResume(boolean userVisibleHint) {
        log("onResume");
        // Only a page visible to the user starts timing on resume; a hidden pager page waits for
        // onUserVisibleHintChanged.
        if (userVisibleHint) {
            startTimer();
        }
    }

    @Override
    public void onPause(boolean userVisibleHint) {
        log("onPause");
        if (userVisibleHint) {
            stopTimer();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        log("onHiddenChanged : " + hidden);
        if (!hidden) {
            startTimer();
        } else {
            stopTimer();
        }
    }

    @Override
    public void onUserVisibleHintChanged(boolean isVisibleToUser, boolean isResumed) {
        log("setUserVisibleHint : isVisibleToUser : " + isVisibleToUser);
        // Hint changes before resume are left to onResume, which checks the hint itself; while
        // resumed, becoming visible starts the timer and becoming hidden stops it.
        if (isResumed) {
            if (isVisibleToUser) {
                startTimer();
            } else {
                stopTimer();
            }
        }
    }

    @Override
    public void onActivityResume() {
        log("onActivityResume");
        startTimer();
    }

    @Override
    public void onActivityPause() {
        log("onActivityPause");
        stopTimer();
    }

    /**
     * 开始计时
     */
    private void startTimer() {
        // A second start keeps the first start time, so overlapping callbacks such as a resume
        // plus a visible-hint change count once.
        if (isStarted) {
            log("Already started");
        } else {
            startTime = System.currentTimeMillis();
            isStarted = true;
            Logger.info(TAG, pageInfo.pageName + ": startTimer");
        }
    }

    /**
     * 结束计时，并上报用时长度
     */
    private void stopTimer() {
        // Stops under 50 ms after the start are dropped with their timer, so the next start
        // times afresh.
        if ((System.currentTimeMillis() - startTime) < MIN_DURATION_MS) {
            // Example: a start at 1000 ms and a stop at 1030 ms give 30, which is under 50, so
            // nothing is reported.
            log("Too short to stop");
            isStarted = false;
        } else if (!isStarted) {
            log("Already stopped");
        } else {
            // 合并动态属性
            if (pageInfoRef != null && pageInfoRef.get() != null && pageInfoRef.get().getPageInfo() != null) {
                // Outer attributes overwrite keys already present; an outer info built by either
                // constructor carries its own $id, which replaces this tracker's.
                HubblePageInfo outerPageInfo = pageInfoRef.get().getPageInfo();
                if (outerPageInfo.attributes != null && !outerPageInfo.attributes.isEmpty()) {
                    pageInfo.attributes.putAll(outerPageInfo.attributes);
                }
                // An empty outer event id keeps the tracker's default.
                if (!TextUtils.isEmpty(outerPageInfo.eventId)) {
                    pageInfo.eventId = outerPageInfo.eventId;
                }
            }
            // 上报停留时长
            reportDuration(pageInfo);
            // Reset after reporting so the next start records a new start time.
            isStarted = false;
        }
    }

    private void reportDuration(HubblePageInfo pageInfo) {
        if (pageInfo != null && !TextUtils.isEmpty(pageInfo.eventId)) {
            int duration = -1;
            try {
                // Measured again here, a moment after the 50 ms check: a start at 1000 and a stop
                // at 2500 report 1500. The int holds stays up to about 24 days.
                duration = (int) (System.currentTimeMillis()-startTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
            DATracker.getInstance().trackEvent(pageInfo.eventId,duration, PAGE_DURATION_KEY, "", pageInfo.attributes);
            Logger.info(TAG, pageInfo.pageName + ": stopTimer ; eventId: " + pageInfo.eventId + "; costTime: " + duration);
        }
    }

    private void log(String msg) {
        // pageInfo is null only when the tracker was built for a null object.
        if (pageInfo != null) {
            Logger.info(TAG, pageInfo.pageName + ": " + msg);
        }
    }

}
