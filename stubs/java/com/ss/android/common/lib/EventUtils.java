/*
 * Stand-in for the Toutiao AppLog SDK's EventUtils (an outside analytics service).
 * Each event is kept, in order, as "name(args)" for a run to read.
 */
package com.ss.android.common.lib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EventUtils {
    public static final List<String> events = new ArrayList<>();

    private static synchronized void record(String name, Object... args) {
        String list = Arrays.toString(args);
        events.add(name + "(" + list.substring(1, list.length() - 1) + ")");
    }

    public static void setRegister(String method, boolean isSuccess) {
        record("register", method, isSuccess);
    }

    public static void setPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                   String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        record("purchase", contentType, contentName, contentId, contentNumber, paymentChannel, currency, isSuccess,
                currencyAmount);
    }

    public static void setUpdateLevel(int level) {
        record("update_level", level);
    }
}
