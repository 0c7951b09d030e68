/*
 * Bridges a native game layer to NEOnlineHelper. Public static entry points pack their arguments
 * into a Bundle under fixed keys and post a numbered message to one Handler on the application's
 * main looper. That handler's switch unpacks the Bundle and calls the matching NEOnlineHelper
 * method with the stored activity. Results return through listener objects, most of which wrap a
 * native callback in a Runnable handed to mActionCallback, so the game picks the thread its code
 * runs on. init or init_listener must run first, because they set mActivity and mActionCallback
 * and create the handler; until then sendMsg drops every message.
 */
package com.netease.nusdk.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.netease.nusdk.helper.NEExpandListener;
import com.netease.nusdk.helper.NEOnlineExitListener;
import com.netease.nusdk.helper.NEOnlineHelper;
import com.netease.nusdk.helper.NEOnlineLoginListener;
import com.netease.nusdk.helper.NEOnlinePayResultListener;
import com.netease.nusdk.helper.NEOnlineUser;
import com.netease.nusdk.helper.NEPayResultExtendListener;

import java.util.HashMap;
import java.util.Map;

public class NENativeAdapter {

    /**
     * Bundle keys shared by the public senders and the handler's cases. A sender and its case must
     * use the same key, or the case reads null for a string and 0 for an int.
     */
    private static final String ZONEID = "zoneId";
    private static final String ZONENAME = "zoneName";
    private static final String CUSTOMPARAMS = "customParams";
    private static final String ROLEID = "roleId";
    private static final String ROLENAME = "roleName";
    private static final String ROLELEVEL = "roleLevel";
    private static final String PAY_ITEMNAME = "pay_item_name";
    private static final String PAY_UNITPRICE = "pay_unit_price";
    private static final String PAY_ITEMCODE = "pay_item_code";
    private static final String PAY_REMAIN = "pay_remain";
    private static final String PAY_COUNT= "pay_count";
    private static final String PAY_CALLBACKINFO = "pay_callbackinfo";
    private static final String PAY_CALLBACKURL = "pay_callbackurl";
    private static final String DATA_KEY = "data_key";
    private static final String DATA_VALUE = "data_value";
    private static final String PAY_PRODUCT_ID = "pay_product_id";
    private static final String PAY_CURRENT_CY_TYPE = "pay_current_cy_type";
    private static final String TAG = "NE_SDK";

    /**
     * Message codes carried in msg.what. Each has one case in handleMessage, and any other code
     * reaches the default branch and does nothing.
     */
    private static final int MSG_ONCREATE = 1;
    private static final int MSG_STOP = 2;
    private static final int MSG_ONRESUME = 3;
    private static final int MSG_ONPAUSE = 4;
    private static final int MSG_ONRESTART = 5;
    private static final int MSG_ONDESTROY = 6;
    private static final int MSG_EXIT = 7;
    private static final int MSG_LOGIN = 8;
    private static final int MSG_LOGOUT = 9;
    private static final int MSG_CHARGE = 10;
    private static final int MSG_PAY = 11;
    private static final int MSG_SETROLEDATA = 12;
    private static final int MSG_SETDATA = 13;
    private static final int MSG_PAY_EXTEND = 14;
    private static final int MSG_SETPAYLISTENER = 15;
    private static final int MSG_PAY_V2 = 16;
    private static final int MSG_PAY_EXTEND_V2 = 17;


    /**
     * Built once by createHandler and then reused. It stays null until mActivity has been set.
     */
    private static Handler mainHandler = null;
    /**
     * Read at dispatch time by every handler case and at call time by the direct getters. A later
     * init with a different activity therefore redirects every following message to that activity.
     */
    static Activity mActivity = null;
    /**
     * Runs the Runnables that the listeners and init hand over. It must be set by init before any
     * listener fires, since those listeners dereference it without a check.
     */
    static NEActionCallback mActionCallback;

    /**
     * Passed to every charge and pay variant. Unlike most listeners here, it calls the native
     * methods directly rather than through mActionCallback, so they run on whatever thread
     * NEOnlineHelper uses to report the result.
     */
    final static NEOnlinePayResultListener mSFOnlinePayResultListener = new NEOnlinePayResultListener() {

        @Override
        public void onSuccess(String orderNo) {
            NENativeAdapter.onOderNo(orderNo);

        }

        @Override
        public void onFailed(String orderNo, String msg) {
            // The order number is sent as the status argument of onPayResponse and the message as
            // its message argument.
            onPayResponse(orderNo, msg);
        }
    };

    /**
     * Registered by both init variants through setLoginListener. Its parameters are final so the
     * anonymous Runnables can capture them, and each event reaches native code only when
     * mActionCallback runs the Runnable.
     */
    private static final NEOnlineLoginListener mSFOnlineLoginListener = new NEOnlineLoginListener() {
        @Override
        public void onSuccess(final NEOnlineUser user, final String token) {

            mActionCallback.callback(new Runnable() {
                @Override
                public void run() {

                    NENativeAdapter.onLoginSuccess(user, token);
                }
            });

        }

        @Override
        public void onFailed(final String status, final String msg) {

            mActionCallback.callback(new Runnable() {
                @Override
                public void run() {

                    NENativeAdapter.onLoginFailed(status, msg);
                }
            });
            //   TODO 登录失败通知游戏
        }

        @Override
        public void onLogout() {
            // TODO 登出通知游戏
            mActionCallback.callback(new Runnable() {
                @Override
                public void run() {
                    // Logout always reports an empty string as customParams, whatever was passed
                    // to logout.
                    NENativeAdapter.onLogout("");
                }
            });

        }
    };

    /**
     * Sent with MSG_EXIT. onNoExiterProvide reaches native code directly, while onExit is deferred
     * through mActionCallback.
     */
    final static NEOnlineExitListener mSFOnlineExitListener = new NEOnlineExitListener() {
        @Override
        public void onNoExiterProvide() {
            NENativeAdapter.onNoExiterProvide();

        }

        @Override
        public void onExit(final boolean exitOnlyProvider) {

            mActionCallback.callback(new Runnable() {
                @Override
                public void run() {
                    //TODO 退出 游戏退出， 返回值判断 exitOnlyProvider 是 true 还是 false， 如果是 false 时显示登录界面
                    onSDKExit(exitOnlyProvider);
                }
            });

            return;

        }
    };

    /**
     * Installed only when the game calls setPayResultExtendListener, which posts
     * MSG_SETPAYLISTENER. On failure, only errDes is passed to the one-argument native onFailed,
     * and orderExt is not forwarded.
     */
    final static NEPayResultExtendListener mSFOnlinePayResultExtendListener = new NEPayResultExtendListener() {


        @Override
        public void onSuccess(final String orderExt) {

            mActionCallback.callback(new Runnable() {
                @Override
                public void run() {
                    //TODO 充值成功 orderExt 是透传的参数
                    NENativeAdapter.onSuccess(orderExt);

                }

            });

        }

        @Override
        public void onFailed(final String orderExt, final String errDes) {


            mActionCallback.callback(new Runnable() {
                @Override
                public void run() {
                    // TODO 充值失败orderExt 是透传的参数;errDes 是错误原因
                    NENativeAdapter.onFailed(errDes);

                }

            });

        }

    };

    /**
     * Creates the handler at most once. If mActivity is unset, it logs through androidLog and
     * returns without a handler. Both init variants call it, and sendMsg calls it again lazily.
     */
    public static void createHandler() {

        if (mActivity == null) {
            androidLog(TAG, "NENativeAdapter is not init");
            return;
        }
        if (mainHandler == null) {

            // Binding to the application's main looper makes every NEOnlineHelper call below run
            // on the UI thread, one at a time, in the order sendMsg posted them, whichever thread
            // the game called from.
            mainHandler = new Handler(mActivity.getApplication().getMainLooper()) {
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_ONCREATE:
                            NEOnlineHelper.onCreate(mActivity);
                            break;
                        case MSG_STOP:
                            NEOnlineHelper.onStop(mActivity);
                            break;
                        case MSG_ONRESUME:
                            NEOnlineHelper.onResume(mActivity);
                            break;
                        case MSG_ONPAUSE:
                            NEOnlineHelper.onPause(mActivity);
                            break;
                        case MSG_ONRESTART:
                            NEOnlineHelper.onRestart(mActivity);
                            break;
                        case MSG_ONDESTROY:
                            NEOnlineHelper.onDestroy(mActivity);
                            break;
                        case MSG_EXIT:
                            NEOnlineHelper.exit(mActivity, mSFOnlineExitListener);
                            break;
                        // Each case that needs arguments reads them from its own block-scoped
                        // Bundle. Login and logout forward only the pass-through customParams
                        // string.
                        case MSG_LOGIN: {
                            Bundle data = msg.getData();

                            String customParams = data.getString(CUSTOMPARAMS);
                            NEOnlineHelper.login(mActivity, customParams);

                        }
                        break;

                        case MSG_LOGOUT: {
                            Bundle data = msg.getData();
                            String customParams = data.getString(CUSTOMPARAMS);
                            NEOnlineHelper.logout(mActivity, customParams);
                        }
                        break;

                        case MSG_CHARGE: {
                            Bundle data = msg.getData();

                            String itemName = data.getString(PAY_ITEMNAME);
                            int unitPrice = data.getInt(PAY_UNITPRICE);
                            int count = data.getInt(PAY_COUNT);
                            String callbackInfo = data.getString(PAY_CALLBACKINFO);
                            String callbackUrl = data.getString(PAY_CALLBACKURL);

                            // charge hands the helper itemName before unitPrice, while MSG_PAY
                            // below passes unitPrice first. Both cases read the same bundle keys,
                            // so only these helper argument orders differ.
                            NEOnlineHelper.charge(mActivity, itemName, unitPrice, count, callbackInfo, callbackUrl, mSFOnlinePayResultListener);
                        }
                        break;

                        case MSG_PAY: {
                            Bundle data = msg.getData();

                            String itemName = data.getString(PAY_ITEMNAME);
                            int unitPrice = data.getInt(PAY_UNITPRICE);
                            int count = data.getInt(PAY_COUNT);
                            String callbackInfo = data.getString(PAY_CALLBACKINFO);
                            String callbackUrl = data.getString(PAY_CALLBACKURL);
                            NEOnlineHelper.pay(mActivity, unitPrice, itemName, count, callbackInfo, callbackUrl, mSFOnlinePayResultListener);
                        }
                        break;

                        case MSG_SETROLEDATA: {
                            Bundle data = msg.getData();

                            String roleId = data.getString(ROLEID);
                            String roleName = data.getString(ROLENAME);
                            String roleLevel = data.getString(ROLELEVEL);
                            String zoneId = data.getString(ZONEID);
                            String zoneName = data.getString(ZONENAME);

                            NEOnlineHelper.setRoleData(mActivity, roleId, roleName, roleLevel, zoneId, zoneName);
                        }
                        break;

                        case MSG_SETDATA: {
                            Bundle data = msg.getData();

                            String key = data.getString(DATA_KEY);
                            String value = data.getString(DATA_VALUE);

                            NEOnlineHelper.setData(mActivity, key, value);
                        }
                        break;

                        // Reads the MSG_PAY fields plus the item code and remain string written
                        // only by the payExtend senders.
                        case MSG_PAY_EXTEND:
                        {
                            Bundle data = msg.getData();
                            String itemName = data.getString(PAY_ITEMNAME);
                            int unitPrice = data.getInt(PAY_UNITPRICE);
                            String itemCode = data.getString(PAY_ITEMCODE);
                            String remain = data.getString(PAY_REMAIN);
                            int count = data.getInt(PAY_COUNT);
                            String callbackInfo = data.getString(PAY_CALLBACKINFO);
                            String callbackUrl = data.getString(PAY_CALLBACKURL);

                            NEOnlineHelper.payExtend(mActivity,unitPrice, itemName,  itemCode,  remain,
                                    count,callbackInfo, callbackUrl, mSFOnlinePayResultListener);
                        }
                        break;

                        case MSG_SETPAYLISTENER:
                            NEOnlineHelper.setPayResultExtendListener(mActivity, mSFOnlinePayResultExtendListener);
                            break;

                        case MSG_PAY_V2:
                        {
                            Bundle data = msg.getData();

                            String itemName = data.getString(PAY_ITEMNAME);
                            int unitPrice = data.getInt(PAY_UNITPRICE);
                            int count = data.getInt(PAY_COUNT);
                            String callbackInfo = data.getString(PAY_CALLBACKINFO);
                            String callbackUrl = data.getString(PAY_CALLBACKURL);

                            // The V2 keys are written only by purchase and by the payExtend
                            // overload that takes productId and currencyType. Any other sender
                            // leaves them absent, and they read as null.
                            String productId = data.getString(PAY_PRODUCT_ID);
                            String currencyType = data.getString(PAY_CURRENT_CY_TYPE);

                            NEOnlineHelper.pay(mActivity, unitPrice, itemName, productId,  currencyType, count,callbackInfo, callbackUrl, mSFOnlinePayResultListener);
                        }
                        break;

                        case MSG_PAY_EXTEND_V2:
                        {
                            Bundle data = msg.getData();

                            String itemName = data.getString(PAY_ITEMNAME);
                            int unitPrice = data.getInt(PAY_UNITPRICE);

                            String itemCode = data.getString(PAY_ITEMCODE);
                            String remain = data.getString(PAY_REMAIN);

                            int count = data.getInt(PAY_COUNT);
                            String callbackInfo = data.getString(PAY_CALLBACKINFO);
                            String callbackUrl = data.getString(PAY_CALLBACKURL);
                            String productId = data.getString(PAY_PRODUCT_ID);
                            String currencyType = data.getString(PAY_CURRENT_CY_TYPE);
                            // The helper receives productId and currencyType before itemName here.
                            // Values are matched by bundle key, so the public payExtend parameter
                            // order only has to agree with the keys it writes.
                            NEOnlineHelper.payExtend(mActivity, unitPrice, productId,  currencyType,itemName,  itemCode, remain,
                                    count,callbackInfo, callbackUrl, mSFOnlinePayResultListener);
                        }
                        break;

                        default:
                            break;
                    }
                }
            };
        }

    }

    /**
     * Entry points implemented in the game's native library. The listeners above invoke them,
     * mostly from inside a Runnable run by mActionCallback.
     */
    public native static void initNative();

    public native static void onInitResponse(String status, String message);

    public native static void onSDKExit(boolean exitOnlyProvider);

    public native static void onLoginSuccess(NEOnlineUser user, String message);

    public native static void onLoginFailed(String status, String message);

    public native static void onLogout(String customParams);

    public native static void onPayResponse(String status, String message);

    public native static void onOderNo(String orderNo);

    /**
     * index is the 1-based position of the listener that extend registered under "callback" plus
     * that number.
     */
    public native static void onExtendResponse(int index, String result, String errMsg);

    public native static void onNoExiterProvide();

    public native static void onSuccess(String orderExt);

    public native static void onFailed(String orderExt);


        /**
         * 初始化接口
         * @param activity 首个activity
         */
    public static void onCreate(Activity activity) {
        // Registers an init listener with the helper. Success does nothing here. Failure reports
        // its code and description to native onInitResponse through mActionCallback, which
        // init_listener sets before calling this.
        NEOnlineHelper.onCreate(activity, new NEInitListener() {
            @Override
            public void onSuccess() {
                //TODO 初始化成功， 可在这里调用 initNative();也可以等登陆成功后，按登录返回值调用
            }

            @Override
            public void onFailed(final String code, final String desc) {

                mActionCallback.callback(new Runnable() {
                    @Override
                    public void run() {
                        //TODO 初始化失败
                        onInitResponse(code, desc);
                    }
                });

          }
        });
    }


    /**
     * 初始化接口，在游戏首个activity中的onCreate里面创建handler,
     * @param activity 首个activity
     * @param actionCallback
     * @remark 使用这个接口游戏不用在回调中执行 runOnGLThread接口， 这个接口由游戏自己实现， 并每次调用游戏C++, 都是在          OpenGL上下文中执行,即可在后台线程调用游戏C++接口
     */
    public static void init(Activity activity, NEActionCallback actionCallback) {

        // Both statics are assigned first because the queued Runnable, the login listener and
        // createHandler all read them.
        mActivity = activity;
        mActionCallback = actionCallback;

        //游戏使用此接口，不用切换到OpenGL线程中
        mActionCallback.callback(new Runnable() {
            @Override
            public void run() {

                initNative();

            }
        });


        // The login listener is registered before the handler exists. Login messages still cannot
        // be dispatched until createHandler below succeeds.
        NEOnlineHelper.setLoginListener(mActivity, mSFOnlineLoginListener);
        createHandler();
    }


    /**
     * 初始化接口，在游戏首个activity中的onCreate里面创建handler,
     * @param activity 首个activity
     * @param actionCallback
     * @remark 使用这个接口游戏不用在回调中执行 runOnGLThread接口， 这个接口由游戏自己实现， 并每次调用游戏C++, 都是在          OpenGL上下文中执行,即可在后台线程调用游戏C++接口
     */
    public static void init_listener(Activity activity, NEActionCallback actionCallback) {
        mActivity = activity;

        mActionCallback = actionCallback;

        // This call is the only difference from init: the helper gets the init listener before
        // initNative is queued.
        NENativeAdapter.onCreate(activity);//初始化

        //游戏使用此接口，不用切换到OpenGL线程中
        mActionCallback.callback(new Runnable() {
            @Override
            public void run() {

                initNative();

            }
        });


        NEOnlineHelper.setLoginListener(mActivity, mSFOnlineLoginListener);
        createHandler();
    }

    /**
     * 游戏生命周期， 在首个activity中的OnCreate中调用
     */
    public static void onCreate() {
        // Lifecycle forwarders post a message without a bundle. When called from the activity's
        // own callback on the main thread, the helper runs only after that callback returns.
        sendMsg(MSG_ONCREATE, null);
    }

    /**
     * 游戏生命周期， 在首个activity中的onStop中调用
     */
    public static void onStop() {
        sendMsg(MSG_STOP, null);
    }

    /**
     * 游戏生命周期， 在首个activity中的onResume中调用
     */
    public static void onResume() {
        sendMsg(MSG_ONRESUME, null);
    }

    /**
     * 游戏生命周期， 在首个activity中的onPause中调用
     */
    public static void onPause() {

        sendMsg(MSG_ONPAUSE, null);
    }

    /**
     * 游戏生命周期， 在首个activity中的onRestart中调用
     */
    public static void onRestart() {

        sendMsg(MSG_ONRESTART, null);
    }

    /**
     * 游戏生命周期， 在首个activity中的onDestroy中调用
     */
    public static void onDestroy() {

        sendMsg(MSG_ONDESTROY, null);
    }

    /**
     * 退出接口
     */
    public static void exit() {
        sendMsg(MSG_EXIT, null);
    }

    /**
     * 登录接口
     *
     * @param customParams 透传参数
     */
    public static void login(String customParams) {

        // Each call builds a fresh Bundle, so messages waiting in the queue never share argument
        // objects.
        Bundle data = new Bundle();
        data.putString(CUSTOMPARAMS, customParams);

        sendMsg(MSG_LOGIN, data);
    }


    /**
     * 登出接口
     *
     * @param customParams 透传参数
     */
    public static void logout(String customParams) {
        Bundle data = new Bundle();
        data.putString(CUSTOMPARAMS, customParams);

        sendMsg(MSG_LOGOUT, data);
    }

    /**
     * 充值接口，接口可以传给后台服务，知道此笔充值的详情
     *
     * @param itemName    充值商品名
     * @param unitPrice   单价
     * @param count       数量
     * @param callbackInfo 游戏关心的参数透传给后台
     * @param callbackUrl  游戏关心的参数透传给后台
     */
    public static void charge(String itemName, int unitPrice, int count, String callbackInfo, String callbackUrl) {

        // Fields are written under the keys the MSG_CHARGE case reads back. An int key that goes
        // missing would read as 0.
        Bundle data = new Bundle();
        data.putString(PAY_ITEMNAME, itemName);
        data.putInt(PAY_UNITPRICE, unitPrice);
        data.putInt(PAY_COUNT, count);
        data.putString(PAY_CALLBACKINFO, callbackInfo);
        data.putString(PAY_CALLBACKURL, callbackUrl);

        sendMsg(MSG_CHARGE, data);
    }

    /**
     * 充值接口，接口可以传给后台服务，知道此笔充值的详情
     *
     * @param count       数量
     * @param itemName    充值商品名
     * @param unitPrice   单价
     * @param callbackInfo 游戏关心的参数透传给后台
     * @param callbackUrl  游戏关心的参数透传给后台
     */
    public static void pay(int unitPrice, String itemName, int count, String callbackInfo, String callbackUrl) {

        Bundle data = new Bundle();
        data.putString(PAY_ITEMNAME, itemName);
        data.putInt(PAY_UNITPRICE, unitPrice);
        data.putInt(PAY_COUNT, count);
        data.putString(PAY_CALLBACKINFO, callbackInfo);
        data.putString(PAY_CALLBACKURL, callbackUrl);

        sendMsg(MSG_PAY, data);
    }

    /**
     * @brief 充值接口，接口可以传给后台服务，知道此笔充值的详情
     * @param unitPrice  支付金额
     * @param productId  参数说明：渠道商品ID或者渠道产品ID，请根据商户平台中的产品类型而定
     * @param currencyType 支付货币的地区编码
     * @param itemName  发起支付的商品名称
     * @param count     商品购买数量
     * @param callbackInfo 透传字段
     * @param callbackUrl 回调地址
     */
    public static void purchase(int unitPrice, String productId, String currencyType, String itemName, int count, String callbackInfo, String callbackUrl) {

        // Writes the MSG_PAY fields plus the product id and currency type. MSG_PAY_V2 then calls
        // the helper's pay overload that accepts those two values.
        Bundle data = new Bundle();
        data.putString(PAY_ITEMNAME, itemName);
        data.putInt(PAY_UNITPRICE, unitPrice);
        data.putInt(PAY_COUNT, count);
        data.putString(PAY_CALLBACKINFO, callbackInfo);
        data.putString(PAY_CALLBACKURL, callbackUrl);

        data.putString(PAY_PRODUCT_ID, productId);
        data.putString(PAY_CURRENT_CY_TYPE, currencyType);

        sendMsg(MSG_PAY_V2, data);
    }


    /**
     * 设置角色数据
     *
     * @param roleId   角色id
     * @param roleName 角色名
     * @param zoneId   区服
     * @param zoneName 区服名
     * @param roleLevel 角色等级
     */
    public static void setRoleData(String roleId, String roleName, String roleLevel, String zoneId, String zoneName) {
        // Every role field travels as a string, roleLevel included, and the case reads them back
        // under the same keys.
        Bundle data = new Bundle();
        data.putString(ROLEID, roleId);
        data.putString(ROLENAME, roleName );
        data.putString(ROLELEVEL, roleLevel );
        data.putString(ZONEID, zoneId );
        data.putString(ZONENAME, zoneName );

        sendMsg(MSG_SETROLEDATA, data);
    }

    /**
     * 扩展充值接口，此接口比 charge 多了两个参数用于游戏识别充值商品
     * @param count       数量
     * @param itemName     物品名
     * @param itemCode      物品code
     * @param remain       游戏可以在此传入一些关系到本地的字符串
     * @param unitPrice    单价
     * @param callbackInfo 游戏关心的参数透传给后台
     * @param callbackUrl  游戏关心的参数透传给后台
     */
    public static void payExtend(int unitPrice, String itemName, String itemCode, String remain,  int count,String callbackInfo, String callbackUrl) {
        // This overload posts MSG_PAY_EXTEND. The overload below, which also takes productId and
        // currencyType, posts MSG_PAY_EXTEND_V2.
        Bundle data = new Bundle();

        data.putString(PAY_ITEMNAME, itemName);
        data.putInt(PAY_UNITPRICE, unitPrice );
        data.putString(PAY_ITEMCODE, itemCode );
        data.putString(PAY_REMAIN,  remain);
        data.putInt(PAY_COUNT, count );
        data.putString(PAY_CALLBACKINFO, callbackInfo );
        data.putString(PAY_CALLBACKURL, callbackUrl );

        sendMsg(MSG_PAY_EXTEND, data);
    }

    /**
     * @brief 充值接口，接口可以传给后台服务，知道此笔充值的详情
     * @param unitPrice  支付金额
     * @param productId  参数说明：渠道商品ID或者渠道产品ID，请根据商户平台中的产品类型而定
     * @param currencyType 支付货币的地区编码
     * @param itemName  发起支付的商品名称
     * @param itemCode  透传参数
     * @param remain    透传参数
     * @param count     商品购买数量
     * @param callbackInfo 透传字段
     * @param callbackUrl 回调地址
     */
    public static void payExtend(int unitPrice, String itemName, String itemCode, String productId, String currencyType,  String remain,  int count,String callbackInfo, String callbackUrl) {
        Bundle data = new Bundle();

        data.putString(PAY_ITEMNAME, itemName);
        data.putInt(PAY_UNITPRICE, unitPrice );
        data.putString(PAY_ITEMCODE, itemCode );
        data.putString(PAY_REMAIN,  remain);
        data.putInt(PAY_COUNT, count );
        data.putString(PAY_CALLBACKINFO, callbackInfo );
        data.putString(PAY_CALLBACKURL, callbackUrl );
        data.putString(PAY_PRODUCT_ID, productId);
        data.putString(PAY_CURRENT_CY_TYPE, currencyType);

        sendMsg(MSG_PAY_EXTEND_V2, data);
    }

    /**
     * 设置扩展信息
     */
    public static void setData(String key, String value) {
        // The write is queued on the handler, but getData reads synchronously. A getData made
        // right after setData can therefore run before this MSG_SETDATA is handled.
        Bundle data = new Bundle();
        data.putString(DATA_KEY, key);
        data.putString(DATA_VALUE, value);

        sendMsg(MSG_SETDATA, data);
    }

    /**
     * 获取产品key，直接调用NEOnlineHelper
     */
    public static String getData(String key, String defaultString) {
        // Runs on the caller's thread rather than through the handler, using whatever mActivity
        // holds at the time, which is null before init.
        return NEOnlineHelper.getData(mActivity, key, defaultString);
    }

    /**
     * 获取sdk 版本号，直接调用NEOnlineHelper
     */
    public static String getSdkVersion() {
        return NEOnlineHelper.getSdkVersion();
    }

    /**
     * 扩展接口，针对不同的产品进行扩展,直接调用NEOnlineHelper
     *
     * @param key     参数key
     * @param size    callback 个数
     */
    public static String extend(String key,int size) {
        // Builds one listener per requested callback, keyed "callback1" up to "callback" plus
        // size. With size 2, keys callback1 and callback2 report indexes 1 and 2 to native code. A
        // size of 0 or less yields an empty map.
        Map<String, NEExpandListener> extendListeners = new HashMap<String, NEExpandListener>();

        for(int i = 0; i < size; ++i){
            // The loop variable changes on every pass, so a final copy is made for the anonymous
            // listener to capture.
            final int index = i + 1;
            extendListeners.put("callback" + (i+1), new NEExpandListener() {

                @Override
                public void onResponse(final String result, final String errMsg) {
                    mActionCallback.callback(new Runnable() {
                        @Override
                        public void run() {
                            onExtendResponse(index, result, errMsg);
                        }
                    });
                }
            });
        }


        // Returns the helper's string synchronously. The registered listeners can fire afterwards,
        // and each response reaches native code through mActionCallback.
        return NEOnlineHelper.extend(mActivity, key, extendListeners);
    }

    /**
     * 获取是否允许播放音乐，直接调用NEOnlineHelper
     */
    public static boolean isMusicEnabled() {
        // Like getData, this runs on the caller's thread with the current mActivity.
        return NEOnlineHelper.isMusicEnabled(mActivity);
    }

    /**
     * 设置扩展充值结果回调
     */
    public static void setPayResultExtendListener() {
        sendMsg(MSG_SETPAYLISTENER, null);
    }

    /**
     * Android输出日志接口
     */
    public static void androidLog(String tag, String log) {
        // Every message is logged at error level, whatever it contains.
        Log.e(tag, log);
    }

    /**
     * Posts to the main-looper handler, creating it on first use. If mActivity is still unset, the
     * message is discarded and only createHandler's log line shows it. A null bundle is accepted,
     * and it is sent only by cases that never read their data.
     */
    public static void sendMsg(int nCmd, Bundle data) {
        if (mainHandler == null) {

            createHandler();

            if (mainHandler == null) {
                return;
            }
        }


        Message msg = new Message();
        msg.what = nCmd;
        msg.setData(data);
        // sendMessage queues the message instead of running it, so even a caller on the main
        // thread returns before NEOnlineHelper is invoked.
        mainHandler.sendMessage(msg);
    }
}
