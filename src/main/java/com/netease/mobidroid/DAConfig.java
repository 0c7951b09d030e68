package com.netease.mobidroid;

import javax.net.ssl.SSLSocketFactory;

/**
 * Process-wide tracker settings. The remote SDK config (DiskBasedCache.applySdkConfig) and the
 * host app set them; the session handler, the page trackers and the HTTP client read them.
 */
public class DAConfig {
    /**
     * Created with the class and never replaced, so every caller shares these fields.
     */
    private static DAConfig instance = new DAConfig();

    // forward messages from other processes to the main one
    private boolean sendEnabled = true;
    // remote debug mode: each record also goes to the debug receiver
    private boolean appChannelSet = false;
    // in remote debug mode, keep storing and uploading records too
    private boolean appChannelUpdated = false;
    /**
     * Set only by setFlushBulkSize and never cleared here. It tells readers a size was set, even
     * if it equals the default.
     */
    private boolean bulkSizeChanged = false;
    /**
     * Number of records per upload.
     */
    private long flushBulkSize = 100;
    /**
     * 15 * 1000 = 15 000 ms, i.e. 15 s.
     */
    private long flushInterval = 15 * 1000;
    // location updates
    private boolean locationEnabled = false;
    // when the config file was saved, and how often it is fetched
    private long configSavedMillis = 0;
    /**
     * 60 * 60 * 1000 = 3 600 000 ms, one hour. The saved time stays 0 until a save is recorded.
     */
    private long configIntervalMillis = 60 * 60 * 1000;
    // when the experiment file was saved, and how often it is fetched
    private long experimentsSavedMillis = 0;
    /**
     * 3 600 000 ms, one hour, as for the config file.
     */
    private long experimentsIntervalMillis = 60 * 60 * 1000;
    // A/B experiments
    private boolean abTestEnabled = false;
    // page-view tracking
    private boolean pageLogEnabled = true;
    private boolean flushOnExit = false;
    /**
     * Null means the platform default. DefaultHttpClient applies it only to HTTPS connections.
     */
    private SSLSocketFactory sslSocketFactory;

    public static DAConfig getInstance() {
        return instance;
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

    public boolean isLocationEnabled() {
        return locationEnabled;
    }

    public long getConfigSavedMillis() {
        return configSavedMillis;
    }

    public void setConfigSavedMillis(long configSavedMillis) {
        this.configSavedMillis = configSavedMillis;
    }

    public long getConfigIntervalMillis() {
        return configIntervalMillis;
    }

    public void setConfigIntervalMillis(long configIntervalMillis) {
        this.configIntervalMillis = configIntervalMillis;
    }

    public long getExperimentsSavedMillis() {
        return experimentsSavedMillis;
    }

    public void setExperimentsSavedMillis(long experimentsSavedMillis) {
        this.experimentsSavedMillis = experimentsSavedMillis;
    }

    public long getExperimentsIntervalMillis() {
        return experimentsIntervalMillis;
    }

    public void setExperimentsIntervalMillis(long experimentsIntervalMillis) {
        this.experimentsIntervalMillis = experimentsIntervalMillis;
    }

    public boolean isAbTestEnabled() {
        return abTestEnabled;
    }

    public void setAbTestEnabled(boolean abTestEnabled) {
        this.abTestEnabled = abTestEnabled;
    }

    public boolean isPageLogEnabled() {
        return pageLogEnabled;
    }

    public void setPageLogEnabled(boolean pageLogEnabled) {
        this.pageLogEnabled = pageLogEnabled;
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
