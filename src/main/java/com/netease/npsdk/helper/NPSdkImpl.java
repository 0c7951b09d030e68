package com.netease.npsdk.helper;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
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
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.profile.NeProfileActivity;
import com.netease.npsdk.sh.profile.NeProfilePortActivity;
import com.netease.npsdk.sh.tool.AccountUtil;
import com.netease.npsdk.usercenter.NPLoginListener;
import com.netease.npsdk.usercenter.NPRealNameRegListener;
import com.netease.npsdk.usercenter.NPRoleInfo;
import com.netease.npsdk.usercenter.NPSubmitRoleListener;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.usercenter.widget.AutoLoginDialog;
import com.netease.npsdk.utils.AndroidUtils;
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

    /**
     * Sets up the URLs (from NPConst.DEBUG and QA), the device facts and the login config, and
     * hears the account centre's switch of account.
     */
    public void init(final Activity activity) {
        AndroidUtils.setApplicationContext(activity);
        NPConst.init();
        DeviceInfo.init(activity);
        LoginInfo.initLoginConfig(activity);
        // The account centre's switch-account button asks for this: the user is logged out.
        activity.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switchAccount(activity);
            }
        }, new IntentFilter("ChangeUser_" + IUtils.getMiddleAppid()));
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

    public void logout(Activity activity) {
        LogHelper.log("logout is not available yet");
    }

    public void switchAccount(Activity activity) {
        LogHelper.log("switchAccount is not available yet");
    }

    /** Opens the account centre in the game's orientation. */
    public void enterUserCenter(Activity activity) {
        boolean portrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        Intent intent = new Intent(activity, portrait ? NeProfilePortActivity.class : NeProfileActivity.class);
        activity.startActivity(intent.putExtra("user_name", UserInfo.getUserName()));
    }

    public void showUserCenter(Activity activity) {
        enterUserCenter(activity);
    }

    /** Puts the floating button that opens the account centre over the game, when the login config allows it. */
    public void showFloatView(final Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (LoginInfo.mFloatView == 0 || activity.findViewById(ResourceUtils.getResourceId(activity, "ne_sh_float_button")) != null) {
            return;
        }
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
        View button = activity.findViewById(ResourceUtils.getResourceId(activity, "ne_sh_float_button"));
        if (button != null) {
            ((ViewGroup) button.getParent()).removeView(button);
        }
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
