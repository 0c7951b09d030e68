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

    public interface PayService {
        /** Pays the order with the ids above, then tells the listener. */
        void pay(Activity activity, NPPayInfo info, NPPayListener listener);
    }
}
