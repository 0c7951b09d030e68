/*
 * Stand-in for the Reyun attribution SDK's Tracking class (an outside analytics service).
 * Each call is kept, in order, as "method(args)" so a run can read what reached it.
 */
package com.reyun.tracking.sdk;

import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Tracking {
    public static final List<String> calls = new ArrayList<>();

    /**
     * Only appends the call to calls; unlike the real SDK, nothing is reported to Reyun's service.
     */
    private static synchronized void record(String method, Object... args) {
        String list = Arrays.toString(args);
        calls.add(method + "(" + list.substring(1, list.length() - 1) + ")");
    }

    /**
     * The application is ignored here, though the real SDK starts with it.
     */
    public static void initWithKeyAndChannelId(Application application, String appKey, String channelId) {
        record("initWithKeyAndChannelId", appKey, channelId);
    }

    public static void setRegisterWithAccountID(String accountId) {
        record("setRegisterWithAccountID", accountId);
    }

    public static void setLoginSuccessBusiness(String accountId) {
        record("setLoginSuccessBusiness", accountId);
    }

    public static void setPayment(String transactionId, String paymentType, String currencyType, float currencyAmount) {
        record("setPayment", transactionId, paymentType, currencyType, currencyAmount);
    }

    public static void setEvent(String eventName) {
        record("setEvent", eventName);
    }

    public static void setOrder(String orderId, String currencyType, float currencyAmount) {
        record("setOrder", orderId, currencyType, currencyAmount);
    }

    public static void exitSdk() {
        record("exitSdk");
    }
}
