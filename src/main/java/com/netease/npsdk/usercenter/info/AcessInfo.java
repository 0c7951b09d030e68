package com.netease.npsdk.usercenter.info;

import android.content.Context;

/** The record of each user's last login on the device: when, how, and whether it was an auto-login. */
public class AcessInfo {
    public static void savaUserLoginInfo(Context context, boolean autoLogin) {
        // Keyed by user id, so each user keeps only the latest entry, e.g. "<time>,3,false".
        context.getSharedPreferences("AcessInfo", Context.MODE_PRIVATE).edit()
                .putString(String.valueOf(UserInfo.getUserId()),
                        UserInfo.getLoginTime() + "," + UserInfo.getLoginType() + "," + autoLogin)
                .apply();
    }
}
