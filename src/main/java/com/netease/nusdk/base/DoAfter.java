package com.netease.nusdk.base;

/** Hears the result of creating an order. */
public interface DoAfter<T> {
    void afterSuccess(NEOrder order);

    /**
     * Called instead of afterSuccess when the order was not created.
     */
    void afterFailed(String responseText, Exception exception);
}
