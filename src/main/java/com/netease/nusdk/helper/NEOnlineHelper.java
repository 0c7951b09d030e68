/*
 * Gives the game one static entry point to the SDK: every method except getSdkVersion delegates to
 * the SdkManager singleton and returns what it returns, so all state is held there rather than in
 * this class. The lifecycle methods share their names with Android Activity callbacks and pass the
 * activity through unchanged. Login, payment and listener setters reach the same shared instance,
 * so a listener set through this class stays with SdkManager for later calls.
 */
package com.netease.nusdk.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.nusdk.internal.SdkManager;

import java.util.Map;

public class NEOnlineHelper {
    public NEOnlineHelper() {
        super();
    }

    /**
     * Returns the string SdkManager produces for the given key; the callbacks map goes along
     * unchanged.
     */
    public static String extend(Activity activity, String key, Map callbacks) {
        return SdkManager.getInstance().extend(activity, key, callbacks);
    }

    public static void exit(Activity activity, NEOnlineExitListener listener) {
        SdkManager.getInstance().exit(activity, listener);
    }

    public static String getData(Context context, String key, Object value) {
        return SdkManager.getInstance().getData(context, key, value);
    }

    /**
     * Hard-coded version string; it makes no SdkManager call, so it can be read before onCreate
     * has run.
     */
    public static String getSdkVersion() {
        return "2.1.2";
    }

    public static boolean isMusicEnabled(Activity activity) {
        return SdkManager.getInstance().isMusicEnabled(activity);
    }

    public static void login(Activity activity, Object customParams) {
        SdkManager.getInstance().login(activity, customParams);
    }

    public static void logout(Activity activity, Object customParams) {
        SdkManager.getInstance().logout(activity, customParams);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        SdkManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    public static void onCreate(Activity activity) {
        SdkManager.getInstance().onCreate(activity);
    }

    /**
     * Same as onCreate(Activity) but also hands SdkManager the init listener.
     */
    public static void onCreate(Activity activity, NEOnlineInitListener listener) {
        SdkManager.getInstance().onCreate(activity, listener);
    }

    public static void onDestroy(Activity activity) {
        SdkManager.getInstance().onDestroy(activity);
    }

    public static void onPause(Activity activity) {
        SdkManager.getInstance().onPause(activity);
    }

    public static void onRestart(Activity activity) {
        SdkManager.getInstance().onRestart(activity);
    }

    public static void onResume(Activity activity) {
        SdkManager.getInstance().onResume(activity);
    }

    public static void onStart(Activity activity) {
        SdkManager.getInstance().onStart(activity);
    }

    public static void onStop(Activity activity) {
        SdkManager.getInstance().onStop(activity);
    }

    /**
     * Arguments pass straight through in the order declared here.
     */
    public static void charge(Context context, String itemName, int unitPrice, int count, String callbackInfo, String callbackUrl, NEOnlinePayResultListener listener) {
        SdkManager.getInstance().charge(context, itemName, unitPrice, count, callbackInfo, callbackUrl, listener);
    }

    /**
     * Argument order changes on the way through: this method takes itemName before productId and
     * currencyType, while SdkManager.pay receives productId, currencyType, then itemName, so
     * callers must follow this signature, not SdkManager's.
     */
    public static void pay(Context context, int unitPrice, String itemName, String productId, String currencyType, int count, String callbackInfo, String callbackUrl, NEOnlinePayResultListener listener) {
        SdkManager.getInstance().pay(context, unitPrice, productId, currencyType, itemName, count, callbackInfo, callbackUrl, listener);
    }

    /**
     * Overload without productId and currencyType; it reaches a separate SdkManager.pay overload
     * with the argument order unchanged.
     */
    public static void pay(Context context, int unitPrice, String itemName, int count, String callbackInfo, String callbackUrl, NEOnlinePayResultListener listener) {
        SdkManager.getInstance().pay(context, unitPrice, itemName, count, callbackInfo, callbackUrl, listener);
    }

    /**
     * Unlike the first pay overload, both payExtend overloads keep the caller's argument order
     * when delegating.
     */
    public static void payExtend(Context context, int unitPrice, String productId, String currencyType, String itemName, String itemId, String remain, int count, String callbackInfo, String callbackUrl, NEOnlinePayResultListener listener) {
        SdkManager.getInstance().payExtend(context, unitPrice, productId, currencyType, itemName, itemId, remain, count, callbackInfo, callbackUrl, listener);
    }

    public static void payExtend(Context context, int unitPrice, String itemName, String itemId, String remain, int count, String callbackInfo, String callbackUrl, NEOnlinePayResultListener listener) {
        SdkManager.getInstance().payExtend(context, unitPrice, itemName, itemId, remain, count, callbackInfo, callbackUrl, listener);
    }

    public static void setData(Context context, String key, Object value) {
        SdkManager.getInstance().setData(context, key, value);
    }

    public static void setLoginListener(Activity activity, NEOnlineLoginListener listener) {
        SdkManager.getInstance().setLoginListener(listener);
    }

    public static void setPayResultExtendListener(Activity activity, NEPayResultExtendListener listener) {
        SdkManager.getInstance().setPayResultExtendListener(activity, listener);
    }

    /**
     * Role and zone values are all strings, roleLevel included, and go to SdkManager as given.
     */
    public static void setRoleData(Context context, String roleId, String roleName, String roleLevel, String zoneId, String zoneName) {
        SdkManager.getInstance().setRoleData(context, roleId, roleName, roleLevel, zoneId, zoneName);
    }
}
