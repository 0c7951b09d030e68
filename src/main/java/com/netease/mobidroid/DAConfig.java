package com.netease.mobidroid;

import javax.net.ssl.SSLSocketFactory;

/**
 * Process-wide tracker settings. The remote SDK config (DiskBasedCache.applySdkConfig) and the
 * host app set them; the session handler, the page trackers and the HTTP client read them.
 */
public class DAConfig {
    private static final DAConfig INSTANCE = new DAConfig();

    // forward messages from other processes to the main one
    private boolean sendEnabled = true;
    // remote debug mode: each record also goes to the debug receiver
    private boolean appChannelSet = false;
    // in remote debug mode, keep storing and uploading records too
    private boolean appChannelUpdated = false;
    private boolean bulkSizeChanged = false;
    private long flushBulkSize = 100;
    private long flushInterval = 15 * 1000;
    // location updates
    private boolean debugEnabled = false;
    // when the config file was saved, and how often it is fetched
    private long lastSessionMillis = 0;
    private long sessionStartMillis = 60 * 60 * 1000;
    // when the experiment file was saved, and how often it is fetched
    private long sessionTotalMillis = 0;
    private long sessionCloseMillis = 60 * 60 * 1000;
    // A/B experiments
    private boolean visualEditorEnabled = false;
    // page-view tracking
    private boolean networkEnabled = true;
    private boolean flushOnExit = false;
    private SSLSocketFactory sslSocketFactory;

    public static DAConfig getInstance() {
        return INSTANCE;
    }

    public boolean isSendEnabled() {
        return sendEnabled;
    }

    public void setSendEnabled(boolean sendEnabled) {
        this.sendEnabled = sendEnabled;
    }

    public boolean isAppChannelSet() {
        return appChannelSet;
    }

    public void setAppChannelSet(boolean appChannelSet) {
        this.appChannelSet = appChannelSet;
    }

    public boolean isAppChannelUpdated() {
        return appChannelUpdated;
    }

    public void setAppChannelUpdated(boolean appChannelUpdated) {
        this.appChannelUpdated = appChannelUpdated;
    }

    public boolean isBulkSizeChanged() {
        return bulkSizeChanged;
    }

    public long getFlushBulkSize() {
        return flushBulkSize;
    }

    public void setFlushBulkSize(long flushBulkSize) {
        this.flushBulkSize = flushBulkSize;
        this.bulkSizeChanged = true;
    }

    public long getFlushInterval() {
        return flushInterval;
    }

    public void setFlushInterval(long flushInterval) {
        this.flushInterval = flushInterval;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public long getLastSessionMillis() {
        return lastSessionMillis;
    }

    public void setLastSessionMillis(long lastSessionMillis) {
        this.lastSessionMillis = lastSessionMillis;
    }

    public long getSessionStartMillis() {
        return sessionStartMillis;
    }

    public void setSessionStartMillis(long sessionStartMillis) {
        this.sessionStartMillis = sessionStartMillis;
    }

    public long getSessionTotalMillis() {
        return sessionTotalMillis;
    }

    public void setSessionTotalMillis(long sessionTotalMillis) {
        this.sessionTotalMillis = sessionTotalMillis;
    }

    public long getSessionCloseMillis() {
        return sessionCloseMillis;
    }

    public void setSessionCloseMillis(long sessionCloseMillis) {
        this.sessionCloseMillis = sessionCloseMillis;
    }

    public boolean isVisualEditorEnabled() {
        return visualEditorEnabled;
    }

    public void setVisualEditorEnabled(boolean visualEditorEnabled) {
        this.visualEditorEnabled = visualEditorEnabled;
    }

    public boolean isNetworkEnabled() {
        return networkEnabled;
    }

    public void setNetworkEnabled(boolean networkEnabled) {
        this.networkEnabled = networkEnabled;
    }

    public void setFlushOnExit(boolean flushOnExit) {
        this.flushOnExit = flushOnExit;
    }

    public SSLSocketFactory getSslSocketFactory() {
        return sslSocketFactory;
    }

    public void setSslSocketFactory(SSLSocketFactory sslSocketFactory) {
        this.sslSocketFactory = sslSocketFactory;
    }
}
