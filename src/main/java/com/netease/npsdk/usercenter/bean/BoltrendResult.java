package com.netease.npsdk.usercenter.bean;

public class BoltrendResult {
    /** What the game's logout callback receives when the user switches account. */
    public static final String SWITCH_ACCOUNT_MSG = "SwitchAccount";
}
