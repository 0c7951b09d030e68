package com.netease.npsdk.http;

import com.netease.npsdk.utils.PacketWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * What one transfer does: the URL, the sink that receives the reply, the listener told how it
 * ended, and its parameters (PARAM_DATA: the bytes to POST; without it the URL is fetched with GET).
 */
public class DownloadTaskDefinition {
    public static final String PARAM_DATA = "data";

    final String url;
    final PacketWriter sink;
    final IDownloadTaskStatusListener listener;
    /**
     * Any name may be set, but only PARAM_DATA is read. Setting a name again replaces its value.
     */
    final Map<String, Object> parameters = new HashMap<>();

    public DownloadTaskDefinition(String url, PacketWriter sink, IDownloadTaskStatusListener listener) {
        this.url = url;
        this.sink = sink;
        this.listener = listener;
    }

    public void setParameter(String name, Object value) {
        parameters.put(name, value);
    }
}
