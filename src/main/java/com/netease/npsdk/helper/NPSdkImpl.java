package com.netease.npsdk.helper;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.npsdk.base.DeviceInfo;
import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.pay.NPPayListener;
import com.netease.npsdk.pay.PayDialog;
import com.netease.npsdk.sh.login.NeBoltrendLoginFragment;
import com.netease.npsdk.sh.login.NeLoginFragment;
import com.netease.npsdk.sh.login.NeWebViewActivity;
import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.login.bean.LoginSettings;
import com.netease.npsdk.sh.profile.NeProfileActivity;
import com.netease.npsdk.sh.profile.NeProfilePortActivity;
import com.netease.npsdk.sh.tool.AccountUtil;
import com.netease.npsdk.usercenter.NPLoginListener;
import com.netease.npsdk.usercenter.NPRealNameRegListener;
import com.netease.npsdk.usercenter.NPRoleInfo;
import com.netease.npsdk.usercenter.NPSubmitRoleListener;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.bean.BoltrendResult;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.usercenter.protocol.RealNameRegProtocol;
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
 * What NPSDKHelper calls: init, the login entry and logout, the account centre and its floating
 * button, pay, the role, real-name and gift-code requests, the lifecycle and exit.
 */
public class NPSdkImpl {
    /**
     * payAfterRealName holds at most one waiting pay. A later pay that needs the real-name check
     * replaces it, and the replaced listener never hears back.
     */
    private static NPSdkImpl instance;
    private Runnable payAfterRealName;

    /**
     * Synchronized so concurrent first calls share one instance.
     */
    public static synchronized NPSdkImpl instance() {
        if (instance == null) {
            instance = new NPSdkImpl();
        }
        return instance;
    }

    /**
     * Sets up the URLs (from NPConst.DEBUG and QA), the device facts and the login config, and
     * hears the account centre's switch of account and the real-name page's passed check.
     */
    public void init(final Activity activity) {
        // The receiver below is registered on the application context, so it stays registered
        // beyond this activity while still holding this activity for switchAccount. Each init call
        // registers one more receiver.
        AndroidUtils.setApplicationContext(activity);
        NPConst.init();
        DeviceInfo.init(activity);
        LoginInfo.initLoginConfig(activity);
        // The account centre's switch-account button, a completed bind and a password change from
        // the centre ask for this: the user is logged out. "Pay" goes on to the waiting pay page.
        BroadcastReceiver changeUser = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any of the three account actions logs out; which one arrived is not
                // distinguished.
                if (!"Pay".equals(intent.getAction())) {
                    switchAccount(activity);
                } else if (payAfterRealName != null) {
                    payAfterRealName.run();
                    payAfterRealName = null;
                }
            }
        };
        // The three account actions end with the middle app id, so senders must build the same
        // names; Pay has no suffix.
        IntentFilter filter = new IntentFilter("ChangeUser_" + IUtils.getMiddleAppid());
        filter.addAction("BindAccount_" + IUtils.getMiddleAppid());
        filter.addAction("ResetPwd_" + IUtils.getMiddleAppid());
        filter.addAction("Pay");
        // RECEIVER_NOT_EXPORTED exists from API 33 and keeps other apps' broadcasts out. Older
        // versions take no flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.getApplicationContext().registerReceiver(changeUser, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.getApplicationContext().registerReceiver(changeUser, filter);
        }
    }

    /**
     * Opens the first login screen: the auto-login of a session that is still held or saved, else
     * the login form that the config's account type calls for.
     */
    public void login(Activity activity, NPLoginListener listener) {
        // A saved account leads to auto-login. The listener is not touched on either path.
        if (AccountUtil.readAccount(activity)) {
            new AutoLoginDialog(activity).show();
        } else {
            // Only mType 3 takes the first fragment; every other type gets NeLoginFragment.
            DialogFragment fragment = LoginInfo.mType == 3 ? new NeBoltrendLoginFragment() : new NeLoginFragment();
            // An empty Bundle means getArguments() in the fragment is never null.
            fragment.setArguments(new Bundle());
            fragment.show(activity.getFragmentManager(), fragment.getClass().getSimpleName());
        }
    }

    /**
     * The button is shown only while logged in; showFloatView itself avoids a second copy.
     */
    public void onResume(Activity activity) {
        if (IUtils.getLoginFlag()) {
            showFloatView(activity);
        }
    }

    public void onPause(Activity activity) {
    }

    /**
     * Removed on stop and destroy; onResume puts it back while the user is still logged in.
     */
    public void onStop(Activity activity) {
        hideFloatView(activity);
    }

    public void onDestroy(Activity activity) {
        hideFloatView(activity);
    }

    /** Ends the session: the user is forgotten and the float view goes. */
    public void exit(Activity activity) {
        // Unlike logout, this leaves the saved account and login setting as they are and does not
        // tell the game's listener.
        hideFloatView(activity);
        IUtils.setLoginFlag(false);
        UserInfo.reset();
    }

    /**
     * Ends the session and forgets the saved one, so the next login opens the login screen; the
     * game hears of it through its listener's logoutSuccess.
     */
    public void logout(Activity activity) {
        // The session state is cleared before the game's listener is called, so the listener
        // already sees it gone. getLoginListener's result is used unchecked, so a listener must
        // have been set.
        hideFloatView(activity);
        IUtils.setLoginFlag(false);
        AccountUtil.recordAccount(activity, false);
        LoginSettings.getInstance(activity).putLogin(false);
        UserInfo.reset();
        // Code 0 and SWITCH_ACCOUNT_MSG are sent for every logout, not only for a switch.
        NPUserCenter.instance().getLoginListener().logoutSuccess(0, BoltrendResult.SWITCH_ACCOUNT_MSG);
    }

    /**
     * Since logout clears the saved account, the next login call opens the login form rather than
     * auto-login.
     */
    public void switchAccount(Activity activity) {
        logout(activity);
    }

    /** Opens the account centre in the game's orientation. */
    public void enterUserCenter(Activity activity) {
        // Checked at each call. Any orientation other than portrait, undefined included, opens
        // NeProfileActivity.
        boolean portrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        Intent intent = new Intent(activity, portrait ? NeProfilePortActivity.class : NeProfileActivity.class);
        activity.startActivity(intent.putExtra("user_name", UserInfo.getUserName()));
    }

    public void showUserCenter(Activity activity) {
        enterUserCenter(activity);
    }

    /** Puts the floating button that opens the account centre over the game, when the login config allows it. */
    public void showFloatView(final Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // mFloatView 0 turns the button off. Both this duplicate check and hideFloatView look for
        // ne_sh_float_button, so the ne_sh_float_view layout must carry that id.
        if (LoginInfo.mFloatView == 0 || activity.findViewById(ResourceUtils.getResourceId(activity, "ne_sh_float_button")) != null) {
            return;
        }
        // Inflated against content without attaching, so it gets content's layout params, then
        // added once below.
        View button = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "ne_sh_float_view"), content, false);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enterUserCenter(activity);
            }
        });
        content.addView(button);
    }

    public void hideFloatView(Activity activity) {
        // Removes one button; with none shown, nothing happens.
        View button = activity.findViewById(ResourceUtils.getResourceId(activity, "ne_sh_float_button"));
        if (button != null) {
            ((ViewGroup) button.getParent()).removeView(button);
        }
    }

    /** Opens the pay page for an order the game's server made. */
    public void rechargeCurrency(Activity activity, String orderId, NPPayListener listener) {
        // Price, name, product id and currency stay unset, so the channel gets only the order id.
        pay(activity, order(orderId), listener);
    }

    /**
     * Identical to rechargeCurrency.
     */
    public void rechargeWallet(Activity activity, String orderId, NPPayListener listener) {
        pay(activity, order(orderId), listener);
    }

    /**
     * Opens the pay page, which lists the login config's pay types. When the config's pay status
     * is 1 and the user has not passed the real-name check, the real-name page comes first, and
     * the pay page follows once the check is passed.
     */
    public void pay(final Activity activity, final NPPayInfo info, final NPPayListener listener) {
        // Only mPayStatus 1 together with getVerified 0 sends the user to real-name first; any
        // other values open the pay page at once.
        if (LoginInfo.mPayStatus == 1 && UserInfo.getVerified() == 0) {
            // Run by the Pay broadcast in init, then cleared.
            payAfterRealName = () -> new PayDialog(activity, info, listener).show();
            NPConst.IS_USER_CENTER = false;
            activity.startActivity(new Intent(activity, NeWebViewActivity.class).putExtra("url", NPConst.REAL_NAME_URL));
        } else {
            new PayDialog(activity, info, listener).show();
        }
    }

    /**
     * The order id doubles as the callback info. productPrice stays 0 and the other fields stay
     * null.
     */
    private static NPPayInfo order(String orderId) {
        NPPayInfo info = new NPPayInfo();
        info.setOrderId(orderId);
        info.setCallBackInfo(orderId);
        return info;
    }

    /** Sends the role to the server for the logged-in user; the listener hears the server's answer. */
    public void submitRoleInfo(Activity activity, NPRoleInfo roleInfo, final NPSubmitRoleListener listener) {
        // The order of writes is the body's layout: id, name, level, zone id, zone name, each as
        // UTF-8 with a ULEB128 length.
        IPW w = new IPW();
        w.writeUTF8WithULEB128Length(roleInfo.roleId);
        w.writeUTF8WithULEB128Length(roleInfo.roleName);
        w.writeUTF8WithULEB128Length(roleInfo.roleLevel);
        w.writeUTF8WithULEB128Length(roleInfo.zoneId);
        w.writeUTF8WithULEB128Length(roleInfo.zoneName);
        ask(activity, NPSdkProtocol.SUBMIT_ROLE_REQ, w, new NPInfoListener() {
            @Override
            public void onCallBack(int code, String info) {
                // Any code other than 0, whether 13 or 10, counts as failure.
                if (code == 0) {
                    listener.submitRoleSuccess(info);
                } else {
                    listener.submitRoleFail(info);
                }
            }
        });
    }

    /** Sends the user's real name, ID number and mobile number to the server for the game. */
    public void realNameRegister(Activity activity, String name, String mobileNum, String IDNum, NPRealNameRegListener listener) {
        // The protocol takes the ID number before the mobile number, the reverse of this method's
        // parameters.
        new RealNameRegProtocol(activity, name, IDNum, mobileNum, listener);
    }

    /** Asks the server for the logged-in user's anti-addiction state; code 0 gives it as the info text. */
    public void antiAddictionQuery(Activity activity, NPInfoListener listener) {
        // This request carries an empty body.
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
        // The reply command is reqCmd + 1. Any nonzero u16 becomes 13, so the server's own code is
        // not passed on. The text is read after the code, following the reply's layout.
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
