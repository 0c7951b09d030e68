package com.netease.mobidroid.experiment;

/**
 * One experiment the user is in, and the names of the variables it sets.
 */
public class ExperimentItem {
    private String experimentId;
    private String versionId;
    /**
     * These are names only. The values live in ExperimentPayload's variables map, keyed by these
     * names.
     */
    private String[] variables;

    public String getExperimentId() {
        return experimentId;
    }

    public void setExperimentId(String experimentId) {
        this.experimentId = experimentId;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public String[] getVariables() {
        return variables;
    }

    public void setVariables(String[] variables) {
        this.variables = variables;
    }
}
