/*
 * Lets a channel run its exit flow and report through the listener.
 */
package com.netease.nusdk.base;

import android.app.Activity;

import com.netease.nusdk.helper.NEOnlineExitListener;

/** The channel's exit. */
public interface IExiter {
    void exit(Activity activity, NEOnlineExitListener listener);
}
