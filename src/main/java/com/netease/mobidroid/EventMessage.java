package com.netease.mobidroid;

import java.util.Map;

/**
 * An event queued for the session handler (what 4).
 */
public interface EventMessage {
    String getType();

    String getEventId();

    int getAcc();

    double getLatitude();

    double getLongitude();

    String getLabel();

    String getTag();

    Map<String, String> getAttributes();

    boolean isDebug();
}
