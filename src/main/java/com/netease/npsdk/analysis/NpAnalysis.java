/*
 * Sends the SDK's analytics calls out to several tracking libraries: DATracker and Tracking for
 * every channel, plus TeaAgent and EventUtils when the middle channel id is 32. A single instance
 * is built lazily with double-checked locking on a volatile field and keeps the application
 * context. init configures the libraries that the other methods report to. Each of the other
 * methods maps one business event, such as sign-up, login, payment or a custom event, onto the
 * matching call of each library.
 */
package com.netease.npsdk.analysis;

import android.app.Application;
import android.content.Context;
import android.util.ArrayMap;

import com.netease.mobidroid.DAConfiguration;
import com.netease.mobidroid.DATracker;
import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.sh.tool.ToolUtils;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;
import com.reyun.tracking.sdk.Tracking;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ss.android.common.lib.EventUtils;

import java.util.Map;

/**
 * 统计
 */

public class NpAnalysis {

    private Context mContext;
    private static volatile NpAnalysis sAnalysis;

    private NpAnalysis(Context context) {
        mContext = context;
    }

    /**
     * Keeps the application context rather than the caller's, so the singleton holds no activity;
     * later calls ignore their context argument.
     */
    public static NpAnalysis getInstance(Context context) {
        if (sAnalysis == null) {
            synchronized (NpAnalysis.class) {
                // Checked again inside the lock so that two threads passing the first check build
                // only one instance; the volatile field makes the finished object visible to both.
                if (sAnalysis == null) {
                    sAnalysis = new NpAnalysis(context.getApplicationContext());
                }

            }
        }
        return sAnalysis;
    }

    public void init() {
        // Null only if getApplicationContext returned null.
        if(mContext == null) {
            return;
        }
        // TeaAgent is set up only when the middle channel id is 32; the same check guards the
        // EventUtils calls below.
        if (IUtils.getMiddleChannelId() == 32) {
            LogHelper.log("start++++++++++++TeaAgent");
            TeaAgent.setDebug(true);
            TeaAgent.init(TeaConfigBuilder.create(mContext)
                    .setAppName(ToolUtils.getToutiaoAppName(mContext))
                    .setChannel(ToolUtils.getChannelId(mContext))
                    .setAid(ToolUtils.getToutiaoAppId(mContext))
                    .createTeaConfig());
            LogHelper.log("end++++++++++++TeaAgent");
        }
        // DATracker is enabled for every channel, with logging on and the SDK version as the app
        // version.
        DATracker.enableWithConfiguration(mContext, new DAConfiguration()
            .setAppKey(ToolUtils.getHaBoKey(mContext))
            .setAppChannel(ToolUtils.getChannelId(mContext))
            .setAppVersion(NPConst.NPSDK_VERSION)
            .enableLog(true));
        //初始化热云统计
        Tracking.initWithKeyAndChannelId((Application)mContext, ToolUtils.getChannelKey(mContext), ToolUtils.getChannelId(mContext));
    }

    /**
     * Reports a new account to Tracking and DATracker, and on channel 32 also to EventUtils, which
     * gets the login type turned into a string.
     */
    public void AnalysisRegisterAccount(String account) {
        Tracking.setRegisterWithAccountID(account);
        DATracker.getInstance().signUp(account);
        if (IUtils.getMiddleChannelId() == 32) {
            EventUtils.setRegister(UserInfo.getLoginType() + "",  true);
        }
    }

    /**
     * Only DATracker and Tracking hear about logins; EventUtils gets none.
     */
    public void AnalysisLoginSuccessAccount(String account) {
        DATracker.getInstance().loginUser(account);
        Tracking.setLoginSuccessBusiness(account);

    }

    /**
     * The payment goes to every library; EventUtils receives the amount cast to int, so 6.99
     * becomes 6, while the others get the float.
     */
    public void AnalysisPayment(String payId, String payType, String cy, float amountMoney) {
        Tracking.setPayment(payId, payType, cy, amountMoney);
        Map<String, String> map = new ArrayMap<>(1);
        // DATracker gets the payment id as the transactionId property.
        map.put("transactionId", payId);
        DATracker.getInstance().trackOrder(amountMoney, cy, map);
        if (IUtils.getMiddleChannelId() == 32) {
            EventUtils.setPurchase(null,null,null,0,
                payType,cy,true,(int)amountMoney);
        }
    }

    /**
     * 自定义事件
     */
    public void AnalysisEvent(String eventId) {
        // Custom events go to Tracking and DATracker but not to EventUtils.
        Tracking.setEvent(eventId);
        DATracker.getInstance().trackEvent(eventId);
    }

    /**
     * Orders reach Tracking only.
     */
    public void AnalysisOrder(String orderId, String orderType, float orderAmount) {
        Tracking.setOrder(orderId, orderType, orderAmount);
    }

    /**
     * Only Tracking is told that the SDK is exiting.
     */
    public void AnalysisExit() {
        Tracking.exitSdk();
    }
}
