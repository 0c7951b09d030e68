/*
 * Bundle key and JSON string marker shared by the multiprocess client and service.
 */
package com.netease.mobidroid.multiprocess;

public class MessageConstants {
    public static final String messageKey = "msg";
    public static final String jsonPrefix = "$json$";
}
