package com.netease.npsdk.usercenter.thirdlogin;

import android.app.Activity;

public class WeiXinLogin {
    public void onLogin(Activity activity) {
    }
}
