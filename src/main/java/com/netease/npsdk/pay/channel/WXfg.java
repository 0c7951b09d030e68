package com.netease.npsdk.pay.channel;

/** WeChat's ids for login and pay, filled from the login config. */
public class WXfg {
    public static String APPID;
    public static String APP_SECRET;
    public static String MCHID;
    public static String APIKEY;
    public static String NOTIFY_URL;
}
