package com.netease.nusdk.base;

import android.content.Context;

import java.util.Map;

/** The channel's extended pay. */
public interface IPayExtend {
    void createOrder(Context context, PayInfo info, DoAfter after, Map map);
}
