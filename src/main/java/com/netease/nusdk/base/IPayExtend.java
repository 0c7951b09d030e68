package com.netease.nusdk.base;

import android.content.Context;

import com.netease.nusdk.helper.NEPayResultExtendListener;

import java.util.Map;

/** The channel's extended pay. */
public interface IPayExtend {
    /**
     * The DoAfter and Map here are raw types, unlike ICharger.createOrder, so their contents are
     * not type-checked.
     */
    void createOrder(Context context, PayInfo info, DoAfter after, Map map);

    /**
     * Creates the order, with the extra fields of the request (itemId, remain), and pays it; the
     * results go to info.payCallback and to the listener.
     */
    void payExtend(Context context, PayInfo info, Map<String, String> extra, NEPayResultExtendListener listener);
}
