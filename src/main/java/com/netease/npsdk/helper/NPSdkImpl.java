package com.netease.npsdk.helper;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;

import com.netease.npsdk.base.DeviceInfo;
import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.pay.NPPayListener;
import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.usercenter.NPLoginListener;
import com.netease.npsdk.usercenter.NPRealNameRegListener;
import com.netease.npsdk.usercenter.NPRoleInfo;
import com.netease.npsdk.usercenter.NPSubmitRoleListener;
import com.netease.npsdk.usercenter.info.UserInfo;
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
    private static final String LOGIN_SCREEN = "com.netease.npsdk.sh.login.NeLoginFragment";
    private static final String BOLTREND_LOGIN_SCREEN = "com.netease.npsdk.sh.login.NeBoltrendLoginFragment";
    private static final String AUTO_LOGIN_DIALOG = "com.netease.npsdk.usercenter.widget.AutoLoginDialog";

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
     * Opens the first login screen: the auto-login of a session that is still held, else the login
     * form that the config's account type calls for. The screens are looked up by name, so this
     * opens them once the login screens are in the build.
     */
    public void login(Activity activity, NPLoginListener listener) {
        try {
            if (UserInfo.getUserId() != 0 && !UserInfo.getSessionId().isEmpty()) {
                ((Dialog) Class.forName(AUTO_LOGIN_DIALOG).getConstructor(Activity.class).newInstance(activity)).show();
            } else {
                String screen = LoginInfo.mType == 3 ? BOLTREND_LOGIN_SCREEN : LOGIN_SCREEN;
                DialogFragment fragment = (DialogFragment) Class.forName(screen).newInstance();
                fragment.show(activity.getFragmentManager(), fragment.getClass().getSimpleName());
            }
        } catch (ReflectiveOperationException e) {
            LogHelper.log("no login screen: " + e);
            listener.loginFail("no login screen");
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

    public void logout(Activity activity) {
        LogHelper.log("logout is not available yet");
    }

    public void switchAccount(Activity activity) {
        LogHelper.log("switchAccount is not available yet");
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
