/*
 * Declares what a screen supplies: custom properties, a screen URL and a title.
 */
package com.netease.mobidroid.pageview;

import java.util.Map;

public interface FragmentAutoTracker {
    Map<String, String> getTrackProperties();

    String getScreenUrl();

    String getScreenTitle();
}
