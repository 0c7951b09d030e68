/*
 * Holds the experiments and the variable values, and rebuilds from them the JSON text that the
 * cache writes. toJsonString turns each ExperimentItem into an object with its name list, and
 * copies the variable map into one object.
 */
package com.netease.mobidroid.experiment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * The experiments and the variable values, as saved in the "exp" cache file.
 */
public class ExperimentPayload {
    private ExperimentItem[] experiments;
    private Map<String, Object> variables;

    public ExperimentItem[] getExperiments() {
        return experiments;
    }

    public void setExperiments(ExperimentItem[] experiments) {
        this.experiments = experiments;
    }

    public Map<String, Object> getVariables() {
        return variables;
    }

    public void setVariables(Map<String, Object> variables) {
        this.variables = variables;
    }

    /**
     * The same shape the server sends: {"experiments":[{experimentId, versionId, variables:[names]}],
     * "variables":{name: value}}.
     */
    public String toJsonString() {
        // org.json throws JSONException for values it cannot hold, such as a NaN or infinite
        // Double among the variables; the method then returns null instead of throwing.
        try {
            JSONArray items = new JSONArray();
            // Null arrays or maps give empty ones rather than missing keys, so an empty payload
            // becomes {"experiments":[],"variables":{}}.
            if (experiments != null) {
                for (ExperimentItem item : experiments) {
                    JSONObject json = new JSONObject();
                    // JSONObject.put with a null value removes the key, so an item without an id
                    // has no experimentId entry at all.
                    json.put("experimentId", item.getExperimentId());
                    json.put("versionId", item.getVersionId());
                    JSONArray names = new JSONArray();
                    if (item.getVariables() != null) {
                        for (String name : item.getVariables()) {
                            names.put(name);
                        }
                    }
                    json.put("variables", names);
                    items.put(json);
                }
            }
            JSONObject values = new JSONObject();
            if (variables != null) {
                for (Map.Entry<String, Object> entry : variables.entrySet()) {
                    values.put(entry.getKey(), entry.getValue());
                }
            }
            return new JSONObject().put("experiments", items).put("variables", values).toString();
        } catch (Exception e) {
            return null;
        }
    }
}
