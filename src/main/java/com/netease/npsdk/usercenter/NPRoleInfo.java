package com.netease.npsdk.usercenter;

/** The game role that NPSDKHelper.submitRoleInfo reports. */
public class NPRoleInfo {
}
