package com.netease.nusdk.helper;

/**
 * Results of the extended pay. A producer reports through the int forms; they are handed on to the
 * native adapter's string forms, which a Unity game overrides instead.
 */
public interface NEPayResultExtendListener {
    /**
     * The code and order status are dropped; the native form gets only the annex.
     */
    default void onSuccess(int code, String annex, int orderStatus) {
        onSuccess(annex);
    }

    default void onFailed(int code, String annex, int orderStatus) {
        // The code goes on as text; for example, -1 becomes "-1".
        onFailed(annex, String.valueOf(code));
    }

    /**
     * The order-state forms do nothing by default; a game overrides them to hear them.
     */
    default void onOrderCreated(int orderCreateCode, Object orderId) {
    }

    default void onOrderInvalid(int orderStatus, Object orderId) {
    }

    default void onProcess(Object orderId) {
    }

    default void onSuccess(String orderExt) {
    }

    default void onFailed(String orderExt, String errDes) {
    }
}
