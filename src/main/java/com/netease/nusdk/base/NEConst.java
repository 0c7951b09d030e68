/*
 * Holds the SDK version string and the order endpoint URL that ComReq posts to.
 */
package com.netease.nusdk.base;

public class NEConst {
    public static final String NUSDK_VERSION = "2.1.2";
    public static String ORDER_URL = "https://api.paysdk.example/fs/order";
}
