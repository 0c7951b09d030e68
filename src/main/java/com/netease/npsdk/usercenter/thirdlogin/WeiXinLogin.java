package com.netease.npsdk.usercenter.thirdlogin;

import android.app.Activity;
import android.content.Intent;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.pay.channel.WXfg;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.utils.BoltrendLoginUtils;
import com.netease.npsdk.utils.ResourceUtils;

/**
 * WeChat login (type 7): WeChat's sign-in (WXfg.loginService) gives an authorization code for the
 * app id that the login config filled into WXfg, and the account server logs the player in with it.
 */
public class WeiXinLogin {
    public void onLogin(final Activity activity) {
        // With no WeChat service there would be no callback, so fail at once.
        if (WXfg.loginService == null) {
            fail(activity, ResourceUtils.getString(activity, "ne_sh_wx_unavailable"));
            return;
        }
        WXfg.loginService.login(activity, WXfg.APPID, new WXfg.LoginCallback() {
            @Override
            public void onResult(String code, String error) {
                // A null code means WeChat gave no authorization, and its error goes to the game
                // unchanged.
                if (code == null) {
                    fail(activity, error);
                } else {
                    // Hands the app id and the code on with login type 7.
                    BoltrendLoginUtils.getInstance().onLogin(activity, WXfg.APPID, code, 7);
                }
            }
        });
    }

    private static void fail(Activity activity, String error) {
        // Broadcasts WX_CLOSE before the failure reaches the game's listener.
        activity.sendBroadcast(new Intent(NPConst.WX_CLOSE));
        NPUserCenter.instance().getLoginListener().loginFail(error);
    }
}
