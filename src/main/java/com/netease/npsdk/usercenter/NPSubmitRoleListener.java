package com.netease.npsdk.usercenter;

/** Hears the result of NPSDKHelper.submitRoleInfo. */
public interface NPSubmitRoleListener {
}
