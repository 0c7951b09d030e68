/*
 * Lets a channel hook each Activity lifecycle event and application start and end; every call but
 * onNewIntent receives the Activity.
 */
package com.netease.nusdk.base;

import android.app.Activity;
import android.content.Intent;

/** The channel's handling of the game Activity's lifecycle. */
public interface IActivityStub {
    void applicationInit(Activity activity);

    void applicationDestroy(Activity activity);

    /**
     * Receives the request code, result code and data of an Activity that was started for a
     * result.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onCreate(Activity activity);

    void onDestroy(Activity activity);

    void onPause(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void onNewIntent(Intent intent);
}
