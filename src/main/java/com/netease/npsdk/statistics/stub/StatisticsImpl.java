package com.netease.npsdk.statistics.stub;

/** The SDK's statistics: told of each login. */
public class StatisticsImpl {
    public static StatisticsImpl instance = new StatisticsImpl();

    public void login(String json) {
    }
}
