package com.netease.npsdk.utils;

import android.content.Context;

import com.netease.npsdk.base.DeviceInfo;

/** The device key sent with statistics: DeviceInfo's device id. */
public class GetDeviceId {
    public static String getDeviceId(Context context) {
        // The context is not used.
        return DeviceInfo.getDeviceId();
    }
}
