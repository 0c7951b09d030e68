/*
 * Lets a channel create orders, reporting through DoAfter, and pay or charge with a PayInfo.
 */
package com.netease.nusdk.base;

import android.content.Context;

import java.util.Map;

/** The channel's pay. */
public interface ICharger {
    void createOrder(Context context, PayInfo info, DoAfter<String> callback, Map<String, String> headerExtra);

    void pay(Context context, PayInfo info);

    void charge(Context context, PayInfo info);
}
