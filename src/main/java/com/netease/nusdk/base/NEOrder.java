package com.netease.nusdk.base;

/** An order created for a pay request. */
public class NEOrder {
    /**
     * A long, so ids beyond the int range are kept whole.
     */
    public long orderId;
}
