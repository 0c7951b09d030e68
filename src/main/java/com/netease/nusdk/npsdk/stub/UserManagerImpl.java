/*
 * Handles login and logout through NPSDKHelper and relays the results to the game's listener.
 * login stores the activity, rebinds mHandler to the calling thread and starts the SDK login with
 * yjLoginListener. That listener turns SDK results into an NEOnlineUser or a failure reason and
 * passes them through this object's own NEOnlineLoginListener methods to the listener given by
 * setUserListener. logout asks the SDK to switch accounts; logoutSuccess then clears UserHolder's
 * user and relays onLogout. setUserListener should be called before login, otherwise results are
 * dropped by the null checks.
 */
package com.netease.nusdk.npsdk.stub;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.netease.npsdk.helper.NPSDKHelper;
import com.netease.npsdk.usercenter.NPLoginListener;
import com.netease.npsdk.usercenter.NPUserInfo;
import com.netease.npsdk.usercenter.bean.BoltrendResult;
import com.netease.nusdk.base.INEOnlineUserHoloder;
import com.netease.nusdk.core.UserHolder;
import com.netease.nusdk.base.IUserManager;
import com.netease.nusdk.helper.NEOnlineLoginListener;
import com.netease.nusdk.helper.NEOnlineUser;

public class UserManagerImpl implements IUserManager, NEOnlineLoginListener
{

    /**
     * The Constant TAG.
     */
    final static private String TAG = "NUSDK_npsdk_internal";

    /**
     * The s is login.
     */
    public static boolean sIsLogin = false;
    /**
     * The user.
     */
    private NEOnlineUser user;

    /**
     * The login listener.
     */
    private NEOnlineLoginListener loginListener;
    
    /**
     * The login custom object.
     */
    private Object loginCustomObject = null;
    
    /**
     * The current activity.
     */
    private Activity mActivity = null;
    
    /**
     * Created again in login on the thread that calls login, and used by Extend to run float view
     * calls on that thread; the main thread's until login.
     */
    public static Handler mHandler = new Handler(Looper.getMainLooper());
    
    public UserManagerImpl () {
    }

    /*
     * (non-Javadoc)
     *
     * @see com.netease.nusdk.base.IUserManager#login(android.app.Activity,
     * java.lang.Object) 注意，游戏厂商在此函数中，调用自身登录函数，并在 登录回调中 调用 onLoginSuccess(user, customParams)
     */
    @Override
    public void login(Activity activity, Object customParams)
    {
        Log.e(TAG, "login");

        mActivity = activity;
        // new Handler() binds to the calling thread's Looper and throws if that thread has none;
        // Extend posts float view calls to it from then on.
        mHandler = new Handler();

        // The outcome arrives later through yjLoginListener, not as a return value.
        NPSDKHelper.login(mActivity, yjLoginListener);

        ApiCheckSendBroadcast.send(activity, ApiCheckSendBroadcast.NUSDK_LOGIN, customParams);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.netease.nusdk.base.IUserManager#logout(android.app.Activity,
     * java.lang.Object)
     */
    @Override
    public void logout(Activity activity, Object customParams)
    {
        Log.e(TAG, "logout");

        // switchAccount's result comes back through yjLoginListener.logoutSuccess.
        mActivity = activity;

        NPSDKHelper.switchAccount(mActivity);

        ApiCheckSendBroadcast.send(activity, ApiCheckSendBroadcast.NUSDK_LOGOUT, customParams);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.netease.nusdk.base.IUserManager#setUserListener(android.app.Activity,
     * com.netease.nusdk.helper.NEOnlineLoginListener)
     */
    @Override
    public void setUserListener(Activity activity,
                                NEOnlineLoginListener listener)
    {
        Log.e(TAG, "setUserListener");
        // Only one listener is kept; passing null makes every later relay a no-op.
        loginListener = listener;

        ApiCheckSendBroadcast.send(activity, ApiCheckSendBroadcast.NUSDK_SETLOGINLISTENER, null);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.netease.nusdk.helper.NEOnlineLoginListener#onLogout(java.lang.Object)
     */
    @Override
    public void onLogout(Object customParams)
    {

        // These three methods only forward to loginListener and drop the event when none is set.
        if (loginListener != null)
        {
            loginListener.onLogout(customParams);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.netease.nusdk.helper.NEOnlineLoginListener#onLoginSuccess(com.netease.
     * nusdk.helper.NEOnlineUser, java.lang.Object)
     */
    @Override
    public void onLoginSuccess(NEOnlineUser user, Object customParams)
    {
        if (loginListener != null)
        {
            loginListener.onLoginSuccess(user, customParams);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.netease.nusdk.helper.NEOnlineLoginListener#onLoginFailed(java.lang.String,
     * java.lang.Object)
     */
    @Override
    public void onLoginFailed(String reason, Object customParams)
    {
        if (loginListener != null)
        {
            loginListener.onLoginFailed(reason, customParams);
        }
    }

    /**
     * Gets the user.
     *
     * @return the user
     */
    public NEOnlineUser getUser()
    {
        // Null until the first login success; logoutSuccess clears UserHolder's user but not this
        // field.
        return user;
    }

    /**
     * Overwritten by each login success and kept after logout.
     */
    long userId = 0;
    String userName = "";
    String sessionId = "";
    /**
     * The yj login listener.
     */
    NPLoginListener yjLoginListener = new NPLoginListener()
    {
        @Override
        public void loginSuccess(NPUserInfo userinfo) {
            userId = userinfo.user_id;
            userName = userinfo.user_name;
            sessionId = userinfo.session_id;

            Log.e(TAG, "登陆成功 : #userId=" + userId + " #userName=" + userName);
            // The float view is shown on mActivity as soon as login succeeds.
            NPSDKHelper.showFloatView(mActivity);

            // userId is turned into text, e.g. 12345 becomes "12345", with sessionId passed as the
            // session.
            user = INEOnlineUserHoloder.createUser(mActivity,
                    String.valueOf(userId), userName, sessionId);
            onLoginSuccess(user, "LoginSuccess");
            
            // Set only after relaying, so the listener still sees false during its onLoginSuccess.
            sIsLogin = true;
        }

        @Override
        public void loginFail(String error) {
            Log.e(TAG, "登录失败 : " + error);

            onLoginFailed(error, "LoginFailed");
        }

        @Override
        public void loginUiClose() {
            Log.e(TAG, "登录失败： 用户关闭登录窗口。");

            // A closed login window is reported as a failure with the fixed reason "UserCloseUI".
            onLoginFailed("UserCloseUI", "LoginFailed");
        }

        @Override
        public void logoutSuccess(int code, String msg) {
            Log.e(TAG, "登出成功");
            // No user is left to create orders for.
            UserHolder.getInstance().user = null;
            // The SDK's switch account message is relayed as the custom params of onLogout.
            onLogout(BoltrendResult.SWITCH_ACCOUNT_MSG);

            // The float view is hidden after the listener has been told about the logout.
            NPSDKHelper.hideFloatView(mActivity);
        }

    };
}
