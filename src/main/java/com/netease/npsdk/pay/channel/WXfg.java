package com.netease.npsdk.pay.channel;

import android.app.Activity;

import com.netease.npsdk.helper.NPPayInfo;
import com.netease.npsdk.pay.NPPayListener;

/** WeChat's ids for login and pay, filled from the login config. */
public class WXfg {
    public static String APPID;
    public static String APP_SECRET;
    public static String MCHID;
    public static String APIKEY;
    public static String NOTIFY_URL;
    /** WeChat's pay, which the game application hands in; without it the WeChat pay type fails. */
    public static PayService payService;
    /** WeChat's sign-in, which the game application hands in; without it WeChat login fails. */
    public static LoginService loginService;

    /**
     * It gets NPPayInfo as PayDialog received it; for rechargeCurrency orders only the order id
     * and callback info are set.
     */
    public interface PayService {
        /** Pays the order with the ids above, then tells the listener. */
        void pay(Activity activity, NPPayInfo info, NPPayListener listener);
    }

    public interface LoginService {
        /** Asks the player to let the app (APPID) sign in with WeChat, then answers the callback. */
        void login(Activity activity, String appId, LoginCallback callback);
    }

    public interface LoginCallback {
        /** code: the one-time authorization code the account server takes, or null with the reason. */
        void onResult(String code, String error);
    }
}
