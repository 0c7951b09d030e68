package com.netease.npsdk.helper;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;

import com.netease.npsdk.base.DeviceInfo;
import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.pay.NPPayListener;
import com.netease.npsdk.pay.PayDialog;
import com.netease.npsdk.sh.login.NeBoltrendLoginFragment;
import com.netease.npsdk.sh.login.NeLoginFragment;
import com.netease.npsdk.protocol.NPSdkProtocol;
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
import com.netease.npsdk.utils.ComReq;
import com.netease.npsdk.utils.IHttpListener;
import com.netease.npsdk.utils.IPR;
import com.netease.npsdk.utils.IPW;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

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

    /** Opens the pay page for an order the game's server made. */
    public void rechargeCurrency(Activity activity, String orderId, NPPayListener listener) {
        pay(activity, order(orderId), listener);
    }

    public void rechargeWallet(Activity activity, String orderId, NPPayListener listener) {
        pay(activity, order(orderId), listener);
    }

    /** Opens the pay page, which lists the login config's pay types. */
    public void pay(Activity activity, NPPayInfo info, NPPayListener listener) {
        new PayDialog(activity, info, listener).show();
    }

    private static NPPayInfo order(String orderId) {
        NPPayInfo info = new NPPayInfo();
        info.setOrderId(orderId);
        info.setCallBackInfo(orderId);
        return info;
    }

    /** Sends the role to the server for the logged-in user; the listener hears the server's answer. */
    public void submitRoleInfo(Activity activity, NPRoleInfo roleInfo, final NPSubmitRoleListener listener) {
        IPW w = new IPW();
        w.writeUTF8WithULEB128Length(roleInfo.roleId);
        w.writeUTF8WithULEB128Length(roleInfo.roleName);
        w.writeUTF8WithULEB128Length(roleInfo.roleLevel);
        w.writeUTF8WithULEB128Length(roleInfo.zoneId);
        w.writeUTF8WithULEB128Length(roleInfo.zoneName);
        ask(activity, NPSdkProtocol.SUBMIT_ROLE_REQ, w, new NPInfoListener() {
            @Override
            public void onCallBack(int code, String info) {
                if (code == 0) {
                    listener.submitRoleSuccess(info);
                } else {
                    listener.submitRoleFail(info);
                }
            }
        });
    }

    public void realNameRegister(Activity activity, String name, String mobileNum, String IDNum, NPRealNameRegListener listener) {
        LogHelper.log("realNameRegister is not available yet");
    }

    /** Asks the server for the logged-in user's anti-addiction state; code 0 gives it as the info text. */
    public void antiAddictionQuery(Activity activity, NPInfoListener listener) {
        ask(activity, NPSdkProtocol.ANTI_ADDICTION_REQ, new IPW(), listener);
    }

    /** Redeems the gift code for the logged-in user; code 0 gives the gift, 13 the server's refusal. */
    public void checkGiftCode(Activity activity, String giftCode, NPInfoListener listener) {
        IPW w = new IPW();
        w.writeUTF8WithULEB128Length(giftCode);
        ask(activity, NPSdkProtocol.GIFT_CODE_REQ, w, listener);
    }

    /**
     * Sends a command of the logged-in user; its reply is a u16 result and a text. The listener hears
     * 0 and the text on success, 13 and the text when the server refuses, 10 on a network error.
     */
    private static void ask(final Activity activity, int reqCmd, IPW body, final NPInfoListener listener) {
        new ComReq().request(activity, 2, false, body, reqCmd, reqCmd + 1, new IHttpListener() {
            @Override
            public void response(boolean result, IPR r, String notes) {
                if (result) {
                    int code = r.readU16();
                    listener.onCallBack(code == 0 ? 0 : 13, r.readUTF8AsStringWithULEB128Length());
                } else {
                    listener.onCallBack(10, ResourceUtils.getString(activity, "toastmsg_network_error"));
                }
            }
        });
    }
}
