package com.netease.npsdk.helper;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;

import com.netease.npsdk.base.DeviceInfo;
import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.pay.NPPayListener;
import com.netease.npsdk.sh.login.NeBoltrendLoginFragment;
import com.netease.npsdk.sh.login.NeLoginFragment;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.login.bean.LoginSettings;
import com.netease.npsdk.sh.tool.AccountUtil;
import com.netease.npsdk.usercenter.NPLoginListener;
import com.netease.npsdk.usercenter.NPRealNameRegListener;
import com.netease.npsdk.usercenter.NPRoleInfo;
import com.netease.npsdk.usercenter.NPSubmitRoleListener;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.bean.BoltrendResult;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.usercenter.widget.AutoLoginDialog;
import com.netease.npsdk.utils.AndroidUtils;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;

/**
 * What NPSDKHelper calls. Init, the login entry, the lifecycle and exit are done here; the members
 * of the account centre, pay, role and real-name jobs only log until those jobs are built.
 */
public class NPSdkImpl {
    private static NPSdkImpl instance;

    public static synchronized NPSdkImpl instance() {
        if (instance == null) {
            instance = new NPSdkImpl();
        }
        return instance;
    }

    /** Sets up the URLs (from NPConst.DEBUG and QA), the device facts and the login config. */
    public void init(Activity activity) {
        AndroidUtils.setApplicationContext(activity);
        NPConst.init();
        DeviceInfo.init(activity);
        LoginInfo.initLoginConfig(activity);
    }

    /**
     * Opens the first login screen: the auto-login of a session that is still held or saved, else
     * the login form that the config's account type calls for.
     */
    public void login(Activity activity, NPLoginListener listener) {
        if (AccountUtil.readAccount(activity)) {
            new AutoLoginDialog(activity).show();
        } else {
            DialogFragment fragment = LoginInfo.mType == 3 ? new NeBoltrendLoginFragment() : new NeLoginFragment();
            fragment.setArguments(new Bundle());
            fragment.show(activity.getFragmentManager(), fragment.getClass().getSimpleName());
        }
    }

    public void onResume(Activity activity) {
        if (IUtils.getLoginFlag()) {
            showFloatView(activity);
        }
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
        hideFloatView(activity);
    }

    public void onDestroy(Activity activity) {
        hideFloatView(activity);
    }

    /** Ends the session: the user is forgotten and the float view goes. */
    public void exit(Activity activity) {
        hideFloatView(activity);
        IUtils.setLoginFlag(false);
        UserInfo.reset();
    }

    /**
     * Ends the session and forgets the saved one, so the next login opens the login screen; the
     * game hears of it through its listener's logoutSuccess.
     */
    public void logout(Activity activity) {
        hideFloatView(activity);
        IUtils.setLoginFlag(false);
        AccountUtil.recordAccount(activity, false);
        LoginSettings.getInstance(activity).putLogin(false);
        UserInfo.reset();
        NPUserCenter.instance().getLoginListener().logoutSuccess(0, BoltrendResult.SWITCH_ACCOUNT_MSG);
    }

    public void switchAccount(Activity activity) {
        logout(activity);
    }

    public void enterUserCenter(Activity activity) {
        LogHelper.log("enterUserCenter is not available yet");
    }

    public void showUserCenter(Activity activity) {
        LogHelper.log("showUserCenter is not available yet");
    }

    public void showFloatView(Activity activity) {
        LogHelper.log("showFloatView is not available yet");
    }

    public void hideFloatView(Activity activity) {
        LogHelper.log("hideFloatView is not available yet");
    }

    public void rechargeCurrency(Activity activity, String orderId, NPPayListener listener) {
        LogHelper.log("rechargeCurrency is not available yet");
    }

    public void rechargeWallet(Activity activity, String orderId, NPPayListener listener) {
        LogHelper.log("rechargeWallet is not available yet");
    }

    public void pay(Activity activity, NPPayInfo info, NPPayListener listener) {
        LogHelper.log("pay is not available yet");
    }

    public void submitRoleInfo(Activity activity, NPRoleInfo roleInfo, NPSubmitRoleListener listener) {
        LogHelper.log("submitRoleInfo is not available yet");
    }

    public void realNameRegister(Activity activity, String name, String mobileNum, String IDNum, NPRealNameRegListener listener) {
        LogHelper.log("realNameRegister is not available yet");
    }

    public void antiAddictionQuery(Activity activity, NPInfoListener listener) {
        LogHelper.log("antiAddictionQuery is not available yet");
    }

    public void checkGiftCode(Activity activity, String giftCode, NPInfoListener listener) {
        LogHelper.log("checkGiftCode is not available yet");
    }
}
