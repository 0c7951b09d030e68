/*
 * Keeps A/B experiment data and SDK settings in two files under one directory and mirrors the
 * experiment data in memory. Experiment JSON is parsed into the ExperimentPayload held in
 * experimentData, which getVariable, getExperiments and findExperiment read. Config JSON is not
 * kept in memory here; applySdkConfig pushes its values straight into the DAConfig singleton.
 * loadCache reads both files and records their modification times in DAConfig. saveExperiments and
 * saveConfig overwrite a file, apply its content and stamp the current time. Many methods
 * synchronize on the instance because the files and experimentData are shared.
 */
package com.netease.mobidroid;

import android.text.TextUtils;

import com.netease.mobidroid.experiment.ExperimentItem;
import com.netease.mobidroid.experiment.ExperimentPayload;
import com.netease.mobidroid.util.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiskBasedCache {
    private static final String TAG = "DA.DiskBasedCache";
    private static final String EXPERIMENT_FILE = "exp";
    private static final String CONFIG_FILE = "conf";
    /**
     * Sentinel value stored for a variable that has no server value yet; isDefaultValue tests for
     * it.
     */
    private static final String DEFAULT_MARKER = "$DEFAULT";
    private final String cacheDir;
    /**
     * In-memory form of the experiment file. It is null until loadCache, getVariable,
     * saveExperiments or addVariable fills it.
     */
    private ExperimentPayload experimentData;

    public DiskBasedCache(String cacheDir) {
        this.cacheDir = cacheDir;
    }

    /**
     * Deletes only the direct entries of the directory and leaves experimentData in memory
     * untouched.
     */
    public synchronized void clear() {
        File cacheDir = new File(this.cacheDir);
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        Logger.debug(TAG, "Cache cleared.");
    }

    public boolean isExperimentCacheEmpty() {
        return experimentData == null;
    }

    public synchronized void removeExperimentFile() {
        experimentData = null;
        File file = getCacheFile(EXPERIMENT_FILE);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Registers a variable as known but unset by storing DEFAULT_MARKER. It then serializes the
     * whole payload and passes it through saveExperiments, which rewrites the file, reparses it
     * and updates the saved timestamp.
     */
    public void addVariable(String variableName) {
        if (experimentData == null) {
            experimentData = new ExperimentPayload();
        }
        Map<String, Object> variables = experimentData.getVariables();
        if (variables == null) {
            variables = new HashMap<>();
            experimentData.setVariables(variables);
        }
        variables.put(variableName, DEFAULT_MARKER);
        String result = experimentData.toJsonString();
        saveExperiments(result);
    }

    public Map<String, Object> getVariables() {
        return experimentData != null ? experimentData.getVariables() : null;
    }

    /**
     * Lazily loads the experiment file on first use when nothing is in memory. It returns null if
     * there is no file, no payload or no such variable, and the marker string if the variable was
     * only registered.
     */
    public synchronized Object getVariable(String variableName) {
        if (experimentData == null) {
            String result = readFile(EXPERIMENT_FILE);
            if (!TextUtils.isEmpty(result)) {
                experimentData = parseExperiments(result);
            }
        }
        if (experimentData == null) {
            return null;
        }

        Map<String, Object> variables = experimentData.getVariables();
        return variables != null ? variables.get(variableName) : null;
    }

    public boolean isDefaultValue(Object variable) {
        return variable != null && DEFAULT_MARKER.equals(variable);
    }

    public synchronized void loadConfig() {
        String result = readFile(CONFIG_FILE);
        if (TextUtils.isEmpty(result)) {
            return;
        }
        applySdkConfig(result);
    }

    public synchronized ExperimentItem[] getExperiments() {
        return experimentData != null ? experimentData.getExperiments() : null;
    }

    /**
     * Returns "" when the file is absent. If reading fails partway, the bytes read so far are
     * still returned. Bytes are decoded with the platform default charset.
     */
    private synchronized String readFile(String fileName) {
        BufferedInputStream reader = null;
        ByteArrayOutputStream fileReader = null;
        String result = "";
        File file = getCacheFile(fileName);
        if (!file.exists()) {
            return result;
        }

        try {

            reader = new BufferedInputStream(new FileInputStream(file));
            fileReader = new ByteArrayOutputStream();
            int read;
            while ((read = reader.read()) != -1) {
                fileReader.write(read);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (fileReader != null) {
                result = fileReader.toString();
            }
        }
        return result;
    }

    /**
     * A null string is skipped silently. Otherwise the file is replaced, not appended, using the
     * default charset.
     */
    private synchronized void writeFile(String fileName, String writeString) throws Exception {
        if (writeString != null) {
            File file = getCacheFile(fileName);
            OutputStream writer = new BufferedOutputStream(openWrite(file));
            writer.write(writeString.getBytes());
            writer.close();
        }
    }

    /**
     * Writes before parsing, so a write failure leaves both the in-memory data and the saved
     * timestamp as they were.
     */
    public synchronized void saveExperiments(String payload) {
        if (payload == null) {
            return;
        }

        try {
            writeFile(EXPERIMENT_FILE, payload);
            experimentData = parseExperiments(payload);
            long now = System.currentTimeMillis();
            DAConfig.getInstance().setExperimentsSavedMillis(now);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the payload immediately after storing it, then records the current time as the
     * config save time in DAConfig.
     */
    public synchronized void saveConfig(String payload) {
        if (payload == null) {
            return;
        }

        try {
            writeFile(CONFIG_FILE, payload);
            applySdkConfig(payload);
            long now = System.currentTimeMillis();
            DAConfig.getInstance().setConfigSavedMillis(now);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills and returns the shared experimentData object instead of a new one. Missing
     * "experiments" or per-experiment "variables" arrays become empty arrays. If the top-level
     * "variables" object is missing, the exception is caught before anything is set, and the
     * earlier payload (or null) is returned unchanged.
     */
    private ExperimentPayload parseExperiments(String payload) {
        try {
            JSONObject json = new JSONObject(payload);
            JSONArray jsonExperiments = json.optJSONArray("experiments");
            int experimentsLength = jsonExperiments == null ? 0 : jsonExperiments.length();
            ExperimentItem[] experiments = new ExperimentItem[experimentsLength];

            int variablesLength;
            for (int i = 0; i < experimentsLength; i++) {
                JSONObject expJson = jsonExperiments.optJSONObject(i);
                ExperimentItem experiment = new ExperimentItem();
                experiment.setExperimentId(expJson.optString("experimentId"));
                experiment.setVersionId(expJson.optString("versionId"));
                JSONArray jsonVariables = expJson.optJSONArray("variables");
                variablesLength = jsonVariables == null ? 0 : jsonVariables.length();
                String[] variables = new String[variablesLength];
                for (int j = 0; j < variablesLength; j++) {
                    variables[j] = jsonVariables.optString(j);
                }
                experiment.setVariables(variables);
                experiments[i] = experiment;
            }

            JSONObject jsonVariableValues = json.optJSONObject("variables");
            Iterator<String> iter = jsonVariableValues.keys();
            Map<String, Object> variableValues = new HashMap<>();
            while (iter.hasNext()) {
                String key = iter.next();
                Object value = jsonVariableValues.opt(key);
                variableValues.put(key, value);
            }

            if (experimentData == null) {
                experimentData = new ExperimentPayload();
            }

            experimentData.setExperiments(experiments);
            experimentData.setVariables(variableValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return experimentData;
    }

    /**
     * Reads the "sdk" object and copies known keys into DAConfig; unknown keys are ignored. If
     * "sdk" is absent or the JSON is invalid, the exception is swallowed. Settings applied before
     * a failing key stay applied.
     */
    private void applySdkConfig(String payload) {
        try {
            JSONObject json = new JSONObject(payload);
            JSONObject sdk = json.optJSONObject("sdk");
            Iterator<String> iter = sdk.keys();
            DAConfig config = DAConfig.getInstance();
            while (iter.hasNext()) {
                String key = iter.next();
                switch (key) {
                    case "pageLog":
                        config.setPageLogEnabled(sdk.optBoolean(key));
                        break;
                    case "autoLog":
                        break;
                    case "abTestInterval":
                        // Hours are converted to milliseconds, e.g. 0.5 becomes 0.5 * 3,600,000 =
                        // 1,800,000 ms.
                        config.setExperimentsIntervalMillis((long) (sdk.optDouble(key) * 60 * 60 * 1000));
                        break;
                    case "updateInterval":
                        config.setConfigIntervalMillis((long) (sdk.optDouble(key) * 60 * 60 * 1000));
                        break;
                    case "enableABTest":
                        config.setAbTestEnabled(sdk.optBoolean(key));
                        break;
                    case "uploadInterval":
                        // Used as given, with no unit conversion, and truncated, e.g. 15.9 becomes
                        // 15. A zero or missing value leaves the current flush interval in place.
                        long interval = (long) sdk.optDouble(key);
                        if (interval != 0) {
                            config.setFlushInterval(interval);
                        }
                        break;
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Linear scan that returns the first experiment whose variable list contains the name. If no
     * experiment matches, i ends equal to the length and null is returned.
     */
    public synchronized ExperimentItem findExperiment(String variable) {
        ExperimentItem[] experiments = getExperiments();

        int i;
        int experimentsLength = experiments == null ? 0 : experiments.length;
        for (i = 0; i < experimentsLength; i++) {
            ExperimentItem experiment = experiments[i];
            boolean found = false;
            String[] variables = experiment.getVariables();
            int variablesLength = variables == null ? 0 : variables.length;
            for (int j = 0; j < variablesLength; j++) {
                if (variables[j].equals(variable)) {
                    found = true;
                    break;
                }
            }

            if (found) {
                break;
            }
        }
        return i < experimentsLength ? experiments[i] : null;
    }

    /**
     * If the directory is missing it is created and nothing is loaded. Otherwise each file is read
     * whole; only "exp" and "conf" are used, and their lastModified times become the saved
     * timestamps. A failure on one file is swallowed, and the loop moves on to the next.
     */
    public synchronized void loadCache() {
        final File cacheDir = new File(this.cacheDir);
        if (!cacheDir.exists()) {
            if (!cacheDir.mkdirs()) {
                Logger.error(TAG, "Unable to create cache dir " + cacheDir.getAbsolutePath());
            }
            return;
        }

        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }

        for (File file : files) {
            try {
                long length = file.length();
                CountingInputStream cis = new CountingInputStream(new BufferedInputStream(openRead(file)), length);
                String result = new String(streamToBytes(cis, length));
                cis.close();
                if (TextUtils.isEmpty(result)) {
                    continue;
                }

                switch (file.getName()) {
                    case EXPERIMENT_FILE:
                        experimentData = parseExperiments(result);
                        long lastModified = file.lastModified();
                        DAConfig.getInstance().setExperimentsSavedMillis(lastModified);
                        break;
                    case CONFIG_FILE:
                        applySdkConfig(result);
                        DAConfig.getInstance().setConfigSavedMillis(file.lastModified());
                }
            } catch (Exception ignored) {
            }
        }
    }

    public File getCacheFile(String key) {
        ensureDir(this.cacheDir);
        return new File(cacheDir, key);
    }

    public static void ensureDir(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Rejects a negative length, one larger than what remains in the stream, or one that overflows
     * an int. For example, 3,000,000,000 casts to a different int and throws. readFully throws
     * EOFException if the stream ends early.
     */
    static byte[] streamToBytes(CountingInputStream cis, long length) throws IOException {
        long maxLength = cis.getBytesRemaining();
        if (length < 0 || length > maxLength || ((int) length) != length) {
            throw new IOException("streamToBytes length=" + length + ", maxLength=" + maxLength);
        }

        byte[] bytes = new byte[(int) length];
        new DataInputStream(cis).readFully(bytes);
        return bytes;
    }

    /**
     * Package-private stream factories give a single point where file access can be replaced.
     */
    InputStream openRead(File file) throws FileNotFoundException {
        return new FileInputStream(file);
    }

    OutputStream openWrite(File file) throws FileNotFoundException {
        return new FileOutputStream(file);
    }


    /**
     * Counts bytes passing through both read overloads, so getBytesRemaining is the declared
     * length minus what has been consumed. For example, with a length of 100 after 40 bytes read,
     * it reports 60.
     */
    static class CountingInputStream extends FilterInputStream {
        private final long length;
        private long bytesRead;

        CountingInputStream(InputStream in, long length) {
            super(in);
            this.length = length;
        }

        @Override
        public int read() throws IOException {
            int result = super.read();
            if (result != -1) {
                bytesRead++;
            }
            return result;
        }

        @Override
        public int read(byte[] buffer, int offset, int count) throws IOException {
            int result = super.read(buffer, offset, count);
            if (result != -1) {
                bytesRead += result;
            }
            return result;
        }

        long getBytesRead() {
            return bytesRead;
        }

        long getBytesRemaining() {
            return length - bytesRead;
        }
    }
}
