/*
 * Holds app-level settings fixed at construction: key, version name and code, location, channel,
 * device id, extra properties and a debug flag. A second set of getters returns the same fields
 * under event names: type is the app key, event id the version name, acc the version code, label
 * the channel, tag the device id, and attributes the properties map. Latitude, longitude and debug
 * have no counterpart there. The properties map is stored as passed in, not copied.
 */
package com.netease.mobidroid;

import java.io.Serializable;
import java.util.Map;

public class AppInfo implements Serializable, EventMessage {
   private String appKey;
   private String appVersion;
   private int versionCode;
   private double latitude;
   private double longitude;
   private String channel;
   private String deviceId;
   private Map<String,String> properties;
   private boolean debug;

    public AppInfo(String appKey, String appVersion, int versionCode, double latitude, double longitude, String channel, String deviceId, Map<String, String> properties, boolean debug) {
        this.appKey = appKey;
        this.appVersion = appVersion;
        this.versionCode = versionCode;
        this.latitude = latitude;
        this.longitude = longitude;
        this.channel = channel;
        this.deviceId = deviceId;
        this.properties = properties;
        this.debug = debug;
    }

    public String getAppKey() {
        return appKey;
    }
    public String getAppVersion() {
        return appVersion;
    }
    public int getVersionCode() {
        return versionCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getChannel() {
        return channel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public boolean isDebug() {
        return debug;
    }

    // The event DATracker queues: type, id, count, category, label and attributes by position.
    public String getType() {
        return appKey;
    }

    public String getEventId() {
        return appVersion;
    }

    public int getAcc() {
        return versionCode;
    }

    public String getLabel() {
        return channel;
    }

    public String getTag() {
        return deviceId;
    }

    public Map<String, String> getAttributes() {
        return properties;
    }
}
