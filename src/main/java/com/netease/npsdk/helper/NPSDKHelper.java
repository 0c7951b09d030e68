/*
 * Static entry point for the game. Most methods forward to the NPSdkImpl singleton and add the
 * extra steps a caller would otherwise need. Login and payment listeners are stored in static
 * fields before forwarding, so each new call replaces the previous listener. login first runs
 * login-config initialization when NPConst.INIT_SUCCESS is false, and pay refuses to start when no
 * payment type is loaded. Lifecycle and role methods also report to a separate analytics library,
 * but only when IUtils.getMiddleChannelId() returns 32.
 */
package com.netease.npsdk.helper;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.netease.npsdk.analysis.NpAnalysis;
import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.pay.NPPayListener;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.login.callback.NeInitCallBack;
import com.netease.npsdk.sh.tool.ToolUtils;
import com.netease.npsdk.usercenter.NPLoginListener;
import com.netease.npsdk.usercenter.NPRealNameRegListener;
import com.netease.npsdk.usercenter.NPRoleInfo;
import com.netease.npsdk.usercenter.NPSubmitRoleListener;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.common.lib.EventUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK帮助类，负责SDK与ＡＰＰ之间的交互，并接收回调
 */
public class NPSDKHelper {

    /**
     * Public and static, so it outlives the call; each pay, rechargeCurrency or rechargeWallet
     * call overwrites it.
     */
    public static NPPayListener payListener;
    /**
     * The deferred login in the init callback reads this field rather than the argument.
     */
    public static NPLoginListener loginListener;

    /**
     * 进行SDK初始化，玩游戏之前必须调用该接口
     *
     * @param activity Activity
     */
    public static void init(final Activity activity) {
        // The detected language goes into NPConst.LANG before the implementation and analytics are
        // initialized; getLanguage is called a second time only for the log.
        NPConst.LANG = ToolUtils.getLanguage(activity);
        LogHelper.log("lg++++++" + ToolUtils.getLanguage(activity));
        NPSdkImpl.instance().init(activity);
        NpAnalysis.getInstance(activity).init();
    }

    /**
     * 通行证登陆，未初始化时先初始化
     *
     * @param activity Activity
     * @param listener NPLoginListener
     */
    public static void login(final Activity activity, NPLoginListener listener) {
        // Stored before anything else. If login is called again before initialization finishes,
        // the deferred login reports to the newer listener.
        loginListener = listener;
        if (!NPConst.INIT_SUCCESS) {
            //未初始化时先初始化，成功后再登陆
            LoginInfo.initLoginConfig(activity, new NeInitCallBack() {
                @Override
                public void onInitSuccess() {
                    NPSdkImpl.instance().login(activity, loginListener);
                }

                @Override
                public void onInitFail(String error) {

                }
            });
        } else
            NPSdkImpl.instance().login(activity, listener);
    }

    /**
     * 通行证注销
     *
     * @param activity Activity
     */
    public static void logout(final Activity activity) {
        NPSdkImpl.instance().logout(activity);
    }

    /**
     * 通行证切换账号
     *
     * @param activity Activity
     */
    public static void switchAccount(final Activity activity) {
        NPSdkImpl.instance().switchAccount(activity);
    }

    /**
     * 进入通行证个人中心
     *
     * @param activity Activity
     */
    public static void enterUserCenter(final Activity activity) {
        NPSdkImpl.instance().enterUserCenter(activity);
    }

    /**
     * onStop生命周期
     *
     * @param activity Activity
     */
    public static void onStop(Activity activity) {
        NPSdkImpl.instance().onStop(activity);
    }

    /**
     * onResume生命周期
     *
     * @param activity Activity
     */
    public static void onResume(Activity activity) {
        NPSdkImpl.instance().onResume(activity);

        // The analytics resume is reported after the SDK's own handler, and only for channel id
        // 32.
        if (IUtils.getMiddleChannelId() == 32)
            //头条日志
            TeaAgent.onResume(activity);
    }

    /**
     * onPause生命周期
     *
     * @param activity Activity
     */
    public static void onPause(Activity activity) {
        NPSdkImpl.instance().onPause(activity);

        // Mirrors onResume: the analytics pause runs only for channel id 32, after the SDK's
        // handler.
        if (IUtils.getMiddleChannelId() == 32)
            //头条日志
            TeaAgent.onPause(activity);
    }

    /**
     * 释放
     *
     * @param activity Activity
     */
    public static void onDestroy(Activity activity) {
        NPSdkImpl.instance().onDestroy(activity);
        // Analytics exit runs after the implementation's onDestroy.
        NpAnalysis.getInstance(activity).AnalysisExit();
    }

    /**
     * 退出
     *
     * @param activity Activity
     */
    public static void exit(final Activity activity) {
        NPSdkImpl.instance().exit(activity);
    }

    /**
     * 显示浮标
     *
     * @param activity     Activity
     */
    public static void showFloatView(final Activity activity) {
        NPSdkImpl.instance().showFloatView(activity);
    }

    /**
     * 隐藏浮标
     *
     * @param activity     Activity
     */
    public static void hideFloatView(final Activity activity) {
        NPSdkImpl.instance().hideFloatView(activity);
    }

    /**
     * 充值
     *
     * @param activity    Activity 上下文
     * @param orderId     订单号
     * @param listener    NPPayListener
     */
    public static void rechargeCurrency(final Activity activity, String orderId, NPPayListener listener) {
        payListener = listener;
        NPSdkImpl.instance().rechargeCurrency(activity, orderId, listener);
    }

    /**
     * 钱包充值
     *
     * @param activity    Activity 上下文
     * @param orderId     订单号
     * @param listener    NPPayListener
     */
    public static void rechargeWallet(final Activity activity, String orderId, NPPayListener listener) {
        payListener = listener;
        NPSdkImpl.instance().rechargeWallet(activity, orderId, listener);
    }

    /**
     * 游戏内购接口
     *
     * @param activity Activity
     * @param info     NPPayInfo　商品信息
     * @param listener NPPayListener
     */
    public static void pay(final Activity activity, NPPayInfo info, NPPayListener listener) {
        // Payment starts only when LoginInfo holds a non-empty list of pay types; a null or empty
        // list fails at once.
        if(LoginInfo.mListPayTypes != null && LoginInfo.mListPayTypes.size() > 0) {
            payListener = listener;
            // The order is reported to analytics before the pay flow opens, with productPrice
            // divided by 100.
            NpAnalysis.getInstance(activity).AnalysisOrder(info.orderid, info.getCurrentcyType(), (info.productPrice / 100));
            NPSdkImpl.instance().pay(activity, info, listener);
        }else {
            //所有支付方式都不可用时，不进入支付页面，直接提示支付失败
            Toast.makeText(activity, ResourceUtils.getString(activity, "errormsg_pay_no_support"), Toast.LENGTH_LONG).show();
            // The listener gets code 3 synchronously after the toast; payListener is not updated
            // on this path.
            listener.payFail(3, "pay failed");
        }
    }

    /**
     * 角色信息提交
     *
     * @param activity Activity
     * @param roleinfo NPRoleInfo 角色信息
     * @param callback NPSubmitRoleListener
     */
    public static void submitRoleInfo(final Activity activity, NPRoleInfo roleinfo, NPSubmitRoleListener callback) {
        NPSdkImpl.instance().submitRoleInfo(activity, roleinfo, callback);
    }

    public static void realNameRegister(final Activity activity, String name, String mobileNum, String IDNum, NPRealNameRegListener listener) {
        NPSdkImpl.instance().realNameRegister(activity, name, mobileNum, IDNum, listener);
    }

    public static void antiAddictionQuery(final Activity activity, NPInfoListener listener) {
        NPSdkImpl.instance().antiAddictionQuery(activity, listener);
    }

    public static void checkGiftCode(final Activity activity, String giftCode, NPInfoListener listener) {
        NPSdkImpl.instance().checkGiftCode(activity, giftCode, listener);
    }

    /**
     * 获取SDK版本号
     */
    public static String getSdkVersion() {
        return NPConst.NPSDK_VERSION;
    }

    public static void showUserCenter(final Activity activity) {
        NPSdkImpl.instance().showUserCenter(activity);
    }

    /**
     * When no user is logged in, shows a toast and returns false without checking. Otherwise
     * returns true only when the verified state equals REAL_NAME_SUCCESS.
     */
    public static boolean isRealnameVerified(final Activity activity) {
        boolean isverified = false;
        if (!IUtils.getLoginFlag())
            Toast.makeText(activity, "用户还未登录", Toast.LENGTH_SHORT).show();
        else
            isverified = (UserInfo.getVerified() == UserInfo.REAL_NAME_SUCCESS);
        return isverified;
    }
    
    /**
     * Forwards the level only for channel id 32; on other channels the call does nothing.
     */
    public static void setUpdateRoleLevel( final int level) {
        //头条update_level
        if (IUtils.getMiddleChannelId() == 32)
            EventUtils.setUpdateLevel(level);
    }

    //添加角色
    //头条create_gamerole
    public static void setCreateGameRole(final String roleInfo) {
        // Keys are lower-cased and every value becomes a string through optString, so
        // {"RoleId":12} is sent as {"roleid":"12"}. When two keys differ only in case, the one
        // iterated last wins.
        if (IUtils.getMiddleChannelId() == 32) {
            try {
                // Null or empty input sends no event; malformed JSON is caught and only its stack
                // trace is printed.
                if (!TextUtils.isEmpty(roleInfo)) {
                    JSONObject jsonObject = new JSONObject(roleInfo);
                    JSONObject obj = new JSONObject();
                    for (Iterator iter = jsonObject.keys(); iter.hasNext(); ) {
                        String key = (String) iter.next();
                        obj.put(key.toLowerCase(), jsonObject.optString(key));
                    }
                    LogHelper.log("obj++++++++++" + obj.toString());
                    AppLogNewUtils.onEventV3("create_gamerole", obj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //头条set_role_data
    public static void setRoleData(final String roleInfo) {
        // Same key and value conversion as setCreateGameRole, sent under the set_role_data event
        // name.
        if (IUtils.getMiddleChannelId() == 32) {
            try {
                if (!TextUtils.isEmpty(roleInfo)) {
                    JSONObject jsonObject = new JSONObject(roleInfo);
                    JSONObject obj = new JSONObject();
                    for (Iterator iter = jsonObject.keys(); iter.hasNext(); ) {
                        String key = (String) iter.next();
                        obj.put(key.toLowerCase(), jsonObject.optString(key));
                    }
                    LogHelper.log("obj++++++++++" + obj.toString());
                    AppLogNewUtils.onEventV3("set_role_data", obj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
