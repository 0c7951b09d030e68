package com.netease.nusdk.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static methods a Unity game calls. Each one puts its arguments in a Bundle and sends it as a
 * message to the handler NEUnityAdapter$1, bound to the main looper of the game's Activity
 * (UnityPlayer.currentActivity). Answers reach the game through UnityPlayer.UnitySendMessage as the
 * JSON text of toCallbackString, toLoginString and toExtendString.
 * This class holds no anonymous class: NEUnityAdapter$1 is a top-level class of its own.
 */
public class NEUnityAdapter {
    private static final String GAME_OBJECT = "game_object";
    private static final String SCRIPT_METHOD = "game_runtimeScriptMethod";
    private static final String CUSTOM_PARAMS = "customParams";
    private static final String DATA_KEY = "data_key";
    private static final String DATA_VALUE = "data_value";
    private static final String PAY_ITEM_NAME = "pay_item_name";
    private static final String PAY_UNIT_PRICE = "pay_unit_price";
    private static final String PAY_COUNT = "pay_count";
    private static final String PAY_ITEM_ID = "pay_item_id";
    private static final String PAY_REMAIN = "pay_remain";
    private static final String PAY_CALLBACK_INFO = "pay_callbackinfo";
    private static final String PAY_CALLBACK_URL = "pay_callbackurl";
    private static final String PAY_PRODUCT_ID = "pay_product_id";
    private static final String PAY_CURRENCY_TYPE = "pay_current_cy_type";

    private static Handler handler;
    private static Activity handlerActivity;

    /** Initialises the SDK; the result goes to gameObject.scriptMethod as toCallbackString(0, code, ""). */
    public static void init(String gameObject, String scriptMethod) {
        Bundle data = target(gameObject, scriptMethod);
        data.putInt("oncreatetype", 1);
        send(1, data);
    }

    /** Initialises the SDK without a result listener. */
    public static void onCreate() {
        send(1, new Bundle());
    }

    public static void onStop() {
        send(2, null);
    }

    public static void onResume() {
        send(3, null);
    }

    public static void onPause() {
        send(4, null);
    }

    public static void onRestart() {
        send(5, null);
    }

    public static void onDestroy() {
        send(6, null);
    }

    public static void exit(String gameObject, String scriptMethod) {
        send(7, target(gameObject, scriptMethod));
    }

    public static void login(String customParams) {
        Bundle data = new Bundle();
        data.putString(CUSTOM_PARAMS, customParams);
        send(8, data);
    }

    public static void logout(String customParams) {
        Bundle data = new Bundle();
        data.putString(CUSTOM_PARAMS, customParams);
        send(9, data);
    }

    public static void charge(String gameObject, String itemName, int unitPrice, int count, String callbackInfo, String callbackUrl, String scriptMethod) {
        send(10, payData(gameObject, scriptMethod, itemName, unitPrice, count, callbackInfo, callbackUrl));
    }

    public static void pay(String gameObject, int unitPrice, String itemName, int count, String callbackInfo, String callbackUrl, String scriptMethod) {
        send(11, payData(gameObject, scriptMethod, itemName, unitPrice, count, callbackInfo, callbackUrl));
    }

    public static void setRoleData(String roleId, String roleName, String roleLevel, String zoneId, String zoneName) {
        Bundle data = new Bundle();
        data.putString("roleId", roleId);
        data.putString("roleName", roleName);
        data.putString("roleLevel", roleLevel);
        data.putString("zoneId", zoneId);
        data.putString("zoneName", zoneName);
        send(12, data);
    }

    public static void setData(String key, String value) {
        Bundle data = new Bundle();
        data.putString(DATA_KEY, key);
        data.putString(DATA_VALUE, value);
        send(13, data);
    }

    /** Login results go to gameObject.scriptMethod as toLoginString(code, desc, data). */
    public static void setLoginListener(String gameObject, String scriptMethod) {
        send(14, target(gameObject, scriptMethod));
    }

    public static void payExtend(String gameObject, int unitPrice, String itemName, String itemId, String remain, int count, String callbackInfo, String callbackUrl, String scriptMethod) {
        Bundle data = payData(gameObject, scriptMethod, itemName, unitPrice, count, callbackInfo, callbackUrl);
        data.putString(PAY_ITEM_ID, itemId);
        data.putString(PAY_REMAIN, remain);
        send(16, data);
    }

    /**
     * Calls the extend key. config is the JSON text {"callbackmap": "{\"callbackcount\": \"N\",
     * \"callback1\": method, ...}", "extendcallback": method}; each callback answers on its method
     * of gameObject, and the call's own result goes to extendcallback as toExtendString(result, "").
     */
    public static void extend(String gameObject, String key, String config) {
        Bundle data = target(gameObject, config);
        data.putString(DATA_KEY, key);
        send(17, data);
    }

    public static void setPayResultExtendListener(String scriptMethod) {
        Bundle data = new Bundle();
        data.putString(SCRIPT_METHOD, scriptMethod);
        send(18, data);
    }

    public static void purchase(String gameObject, int unitPrice, String productId, String currencyType, String itemName, int count, String callbackInfo, String callbackUrl, String scriptMethod) {
        Bundle data = payData(gameObject, scriptMethod, itemName, unitPrice, count, callbackInfo, callbackUrl);
        data.putString(PAY_PRODUCT_ID, productId);
        data.putString(PAY_CURRENCY_TYPE, currencyType);
        send(19, data);
    }

    public static void payExtend(String gameObject, int unitPrice, String productId, String currencyType, String itemName, String itemId, String remain, int count, String callbackInfo, String callbackUrl, String scriptMethod) {
        Bundle data = payData(gameObject, scriptMethod, itemName, unitPrice, count, callbackInfo, callbackUrl);
        data.putString(PAY_ITEM_ID, itemId);
        data.putString(PAY_REMAIN, remain);
        data.putString(PAY_PRODUCT_ID, productId);
        data.putString(PAY_CURRENCY_TYPE, currencyType);
        send(20, data);
    }

    /** {"type": call, "code": code, "message": message}; init is type 0, code 0 is success. */
    public static String toCallbackString(int type, int code, String message) {
        return json("type", type, "code", code, "message", message);
    }

    /** {"code": code, "message": desc, "data": data}; for a login success data is the user's JSON. */
    public static String toLoginString(int code, String desc, String data) {
        return json("code", code, "message", desc, "data", data);
    }

    /** {"result": result, "message": errMsg}. */
    public static String toExtendString(String result, String errMsg) {
        return json("result", result, "message", errMsg);
    }

    private static String json(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put((String) keysAndValues[i], keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    private static Bundle target(String gameObject, String scriptMethod) {
        Bundle data = new Bundle();
        data.putString(GAME_OBJECT, gameObject);
        data.putString(SCRIPT_METHOD, scriptMethod);
        return data;
    }

    private static Bundle payData(String gameObject, String scriptMethod, String itemName, int unitPrice, int count, String callbackInfo, String callbackUrl) {
        Bundle data = target(gameObject, scriptMethod);
        data.putString(PAY_ITEM_NAME, itemName);
        data.putInt(PAY_UNIT_PRICE, unitPrice);
        data.putInt(PAY_COUNT, count);
        data.putString(PAY_CALLBACK_INFO, callbackInfo);
        data.putString(PAY_CALLBACK_URL, callbackUrl);
        return data;
    }

    private static synchronized void send(int what, Bundle data) {
        Activity activity = UnityPlayer.currentActivity;
        if (handler == null || handlerActivity != activity) {
            handler = new NEUnityAdapter$1(activity.getMainLooper(), activity);
            handlerActivity = activity;
        }
        Message message = handler.obtainMessage(what);
        message.setData(data);
        handler.sendMessage(message);
    }
}
