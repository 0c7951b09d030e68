package com.netease.npsdk.statistics;

/** The server's answer to a statistics packet (EVENT_RESP): result 0 means the events arrived. */
public class StatisticCallbackChunk {
    private final int result;

    public StatisticCallbackChunk(int result) {
        this.result = result;
    }

    /**
     * 0 to 65535, since the parser reads it unsigned.
     */
    public int getResult() {
        return result;
    }
}
