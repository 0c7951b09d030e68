/*
 * Joins the fragment tracking getters with one extra boolean query.
 */
package com.netease.mobidroid.pageview;

public interface ActivityAutoTracker extends FragmentAutoTracker {

    boolean trackFragmentAsScreen();
}
