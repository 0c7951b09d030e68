/*
 * Each method forwards one game call to the channel object built for it, and keeps the shared
 * state those calls need. The game's Activity is stored by onCreate, login and logout through
 * bind. A login listener set before any Activity is held until bind first sees one. The pay calls
 * (charge, pay, payExtend) pack their arguments into a PayInfo and report "not available" to the
 * game's listener when the channel lacks a charger or pay extender. The extend calls answer from
 * the channel's getData.
 */
package com.netease.nusdk.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.netease.nusdk.base.IActivityStub;
import com.netease.nusdk.base.ICharger;
import com.netease.nusdk.base.IExiter;
import com.netease.nusdk.base.IExtend;
import com.netease.nusdk.base.IPayExtend;
import com.netease.nusdk.base.IUserManager;
import com.netease.nusdk.base.PayInfo;
import com.netease.nusdk.helper.NEExpandListener;
import com.netease.nusdk.helper.NEOnlineExitListener;
import com.netease.nusdk.helper.NEOnlineInitListener;
import com.netease.nusdk.helper.NEOnlineLoginListener;
import com.netease.nusdk.helper.NEOnlinePayResultListener;
import com.netease.nusdk.helper.NEPayResultExtendListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands every call of NEOnlineHelper to the channel. The channel's classes are found by name in its
 * stub package (ActivityStubImpl, UserManagerImpl, ChargerImpl, PayExtendImpl, ExiterImpl, Extend); one the build
 * does not hold is left null. SdkManager keeps the game's Activity and listeners and gives them to
 * the channel.
 */
public class SdkManager {
    /**
     * Log tag for the channel lookup and init failure messages.
     */
    private static final String TAG = "NUSDK";
    /**
     * Prefix joined with a short class name, so "ChargerImpl" is loaded as
     * com.netease.nusdk.npsdk.stub.ChargerImpl.
     */
    private static final String CHANNEL_PACKAGE = "com.netease.nusdk.npsdk.stub.";
    /**
     * Built on the first getInstance call, and that is when the six channel lookups below run.
     */
    private static SdkManager instance;

    /**
     * Field initialisers run once, inside the constructor; only charger and payExtender are
     * checked for null before use, and every call on the other four goes straight to the channel
     * object.
     */
    private final IActivityStub activityStub = create("ActivityStubImpl");
    private final IUserManager userManager = create("UserManagerImpl");
    private final ICharger charger = create("ChargerImpl");
    private final IPayExtend payExtender = create("PayExtendImpl");
    private final IExiter exiter = create("ExiterImpl");
    private final IExtend extend = create("Extend");

    /**
     * The last Activity passed to bind; it stays null until the first onCreate, login or logout.
     */
    private Activity activity;
    /**
     * Kept so a listener set before any Activity exists can still be registered when bind first
     * receives one.
     */
    private NEOnlineLoginListener loginListener;
    /**
     * Null until setPayResultExtendListener; payExtend then passes an empty listener in its place.
     */
    private NEPayResultExtendListener payResultExtendListener;

    public static synchronized SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
        }
        return instance;
    }

    /**
     * T is taken from the field being assigned, so a loaded class that does not implement that
     * interface fails with a ClassCastException at the field's initialisation.
     */
    @SuppressWarnings("unchecked")
    private static <T> T create(String name) {
        try {
            // newInstance needs an accessible no-argument constructor; a failure to instantiate is
            // wrapped in IllegalStateException, so building the manager fails.
            return (T) Class.forName(CHANNEL_PACKAGE + name).newInstance();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "channel has no " + name);
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Keeps the game's Activity; the first one also receives a login listener set before it. */
    private void bind(Activity activity) {
        // Tested before the assignment, so the stored listener is registered once, with the first
        // Activity; later Activities only replace the field.
        boolean first = this.activity == null;
        this.activity = activity;
        if (first && loginListener != null) {
            userManager.setUserListener(activity, loginListener);
        }
    }

    public void onCreate(Activity activity) {
        onCreate(activity, null);
    }

    public void onCreate(Activity activity, NEOnlineInitListener listener) {
        bind(activity);
        String error = null;
        // Only RuntimeExceptions from the channel's onCreate are caught; the description is the
        // exception's toString, such as "java.lang.IllegalStateException: ...".
        try {
            activityStub.onCreate(activity);
        } catch (RuntimeException e) {
            Log.e(TAG, "init failed", e);
            error = String.valueOf(e);
        }
        // Null when the one-argument onCreate was used; on success the listener gets INIT_SUCCESS
        // with an empty description.
        if (listener != null) {
            listener.afterInit(error == null ? NEOnlineInitListener.INIT_SUCCESS : NEOnlineInitListener.INIT_FAILED,
                    error == null ? "" : error);
        }
    }

    public void onStart(Activity activity) {
        activityStub.onStart(activity);
    }

    public void onRestart(Activity activity) {
        activityStub.onRestart(activity);
    }

    public void onResume(Activity activity) {
        activityStub.onResume(activity);
    }

    public void onPause(Activity activity) {
        activityStub.onPause(activity);
    }

    public void onStop(Activity activity) {
        activityStub.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        activityStub.onDestroy(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        activityStub.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void setLoginListener(NEOnlineLoginListener listener) {
        loginListener = listener;
        // With no Activity yet, the listener is only stored and bind registers it later; otherwise
        // it is registered now with the current Activity.
        if (activity != null) {
            userManager.setUserListener(activity, listener);
        }
    }

    public void login(Activity activity, Object customParams) {
        // bind comes first so that a listener set earlier is registered before the channel can
        // report this login.
        bind(activity);
        userManager.login(activity, customParams);
    }

    public void logout(Activity activity, Object customParams) {
        bind(activity);
        userManager.logout(activity, customParams);
    }

    /**
     * Unlike login and logout, exit does not store the Activity it is given.
     */
    public void exit(Activity activity, NEOnlineExitListener listener) {
        exiter.exit(activity, listener);
    }

    public void setRoleData(Context context, String roleId, String roleName, String roleLevel, String zoneId, String zoneName) {
        extend.setRoleData(context, roleId, roleName, roleLevel, zoneId, zoneName);
    }

    public void setData(Context context, String key, Object value) {
        extend.setData(context, key, value);
    }

    public String getData(Context context, String key, Object value) {
        return extend.getData(context, key, value);
    }

    /**
     * Looks the key up in the channel's data and answers each callback of the map (NEExpandListener
     * or its Unity form NECallback) with it; an "Error:" answer goes to the callbacks as the error.
     */
    public String extend(Activity activity, String key, Map callbacks) {
        // Looked up with a null default value. A null result or one beginning "Error:" counts as
        // failed: "Error: no key" gives each callback onResponse("", "Error: no key"), null gives
        // ("", "null"), and "42" gives ("42", "").
        String result = extend.getData(activity, key, null);
        boolean failed = result == null || result.startsWith("Error:");
        // Every value of the map must implement NEExpandListener; an NECallback passes on only the
        // result, so it receives "" on failure.
        for (Object callback : callbacks.values()) {
            ((NEExpandListener) callback).onResponse(failed ? "" : result, failed ? String.valueOf(result) : "");
        }
        return result;
    }

    /** The channel has no music setting, so the game's music stays on. */
    public boolean isMusicEnabled(Activity activity) {
        return true;
    }

    public void charge(Context context, String itemName, int unitPrice, int count, String callbackInfo, String callbackUrl, NEOnlinePayResultListener listener) {
        // charge has no product id or currency type, so both are null in the PayInfo.
        PayInfo info = payInfo(unitPrice, null, null, itemName, count, callbackInfo, callbackUrl, listener);
        if (charger == null) {
            // The default onFailed(msg) of NEOnlinePayResultListener turns this into onFailed("",
            // msg): there is no order number yet.
            listener.onFailed("pay is not available");
        } else {
            charger.charge(context, info);
        }
    }

    public void pay(Context context, int unitPrice, String itemName, int count, String callbackInfo, String callbackUrl, NEOnlinePayResultListener listener) {
        // The short form fills productId and currencyType with null.
        pay(context, unitPrice, null, null, itemName, count, callbackInfo, callbackUrl, listener);
    }

    public void pay(Context context, int unitPrice, String productId, String currencyType, String itemName, int count, String callbackInfo, String callbackUrl, NEOnlinePayResultListener listener) {
        PayInfo info = payInfo(unitPrice, productId, currencyType, itemName, count, callbackInfo, callbackUrl, listener);
        if (charger == null) {
            listener.onFailed("pay is not available");
        } else {
            charger.pay(context, info);
        }
    }

    public void payExtend(Context context, int unitPrice, String itemName, String itemId, String remain, int count, String callbackInfo, String callbackUrl, NEOnlinePayResultListener listener) {
        // Like the short pay, it passes null product id and currency type to the full form.
        payExtend(context, unitPrice, null, null, itemName, itemId, remain, count, callbackInfo, callbackUrl, listener);
    }

    /** The results also go to the pay-result-extend listener that the game set, if any. */
    public void payExtend(Context context, int unitPrice, String productId, String currencyType, String itemName, String itemId, String remain, int count, String callbackInfo, String callbackUrl, NEOnlinePayResultListener listener) {
        PayInfo info = payInfo(unitPrice, productId, currencyType, itemName, count, callbackInfo, callbackUrl, listener);
        if (payExtender == null) {
            listener.onFailed("payExtend is not available");
            return;
        }
        // itemId and remain travel beside the PayInfo under the keys "itemId" and "remain";
        // HashMap keeps null values.
        Map<String, String> extra = new HashMap<>();
        extra.put("itemId", itemId);
        extra.put("remain", remain);
        // The listener is read at call time, so one set later affects only later calls. The empty
        // listener inherits every default: its int forms forward to string forms that do nothing,
        // which drops the results.
        payExtender.payExtend(context, info, extra,
                payResultExtendListener != null ? payResultExtendListener : new NEPayResultExtendListener() { });
    }

    public void setPayResultExtendListener(Context context, NEPayResultExtendListener listener) {
        // Replaces any earlier listener; passing null brings back the empty listener for later
        // payExtend calls.
        payResultExtendListener = listener;
    }

    /**
     * Shared by the charge, pay and payExtend paths; count is stored as defaultCount and the
     * result listener as payCallback.
     */
    private static PayInfo payInfo(int unitPrice, String productId, String currencyType, String itemName, int count,
                                   String callbackInfo, String callbackUrl, NEOnlinePayResultListener listener) {
        PayInfo info = new PayInfo();
        info.unitPrice = unitPrice;
        info.mProductId = productId;
        info.mCurrentcyType = currencyType;
        info.itemName = itemName;
        info.defaultCount = count;
        info.callbackInfo = callbackInfo;
        info.callbackUrl = callbackUrl;
        info.payCallback = listener;
        return info;
    }
}
