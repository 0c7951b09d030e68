/*
 * Moves Unity script calls onto the Activity's main thread and on to NEOnlineHelper and
 * UnityBridge. Each calling method packs its arguments into a Bundle and passes it to send with a
 * message code; MessageHandler.handleMessage reads the same keys back and makes the matching call:
 * 1 init, 2 to 6 lifecycle, 7 exit, 8 and 9 login and logout, 10, 11, 16, 19 and 20 the pay forms,
 * 12 role data, 13 setData, 14 login listener, 17 extend, 18 pay result listener. The handler and
 * its Activity are static state shared by every call and are rebuilt when the current Activity
 * changes.
 */
package com.netease.nusdk.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.netease.nusdk.helper.NECallback;
import com.netease.nusdk.helper.NEOnlineHelper;
import com.netease.nusdk.helper.NEOnlineInitListener;
import com.netease.nusdk.helper.NEOnlineLoginListener;
import com.netease.nusdk.helper.NEPayResultExtendListener;
import com.netease.nusdk.internal.UnityBridge;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static methods a Unity game calls. Each one puts its arguments in a Bundle and sends it as a
 * message to its MessageHandler, bound to the main looper of the game's Activity
 * (UnityPlayer.currentActivity). Answers reach the game through UnityPlayer.UnitySendMessage as the
 * JSON text of toCallbackString, toLoginString and toExtendString.
 */
public class NEUnityAdapter {
    /**
     * Bundle keys shared by the senders and MessageHandler; handleMessage reads them back as
     * literal strings, so a changed value here has to change there too.
     */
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

    /**
     * The handler messages go to and the Activity it was built for; send rebuilds both when
     * UnityPlayer.currentActivity is another object.
     */
    private static Handler handler;
    private static Activity handlerActivity;

    /** Initialises the SDK; the result goes to gameObject.scriptMethod as toCallbackString(0, code, ""). */
    public static void init(String gameObject, String scriptMethod) {
        Bundle data = target(gameObject, scriptMethod);
        // This flag makes the init case install a listener that reports the result; onCreate's
        // empty Bundle lacks it, getInt then returns 0 and the listener-less branch runs.
        data.putInt("oncreatetype", 1);
        send(1, data);
    }

    /** Initialises the SDK without a result listener. */
    public static void onCreate() {
        send(1, new Bundle());
    }

    public static void onStop() {
        // Lifecycle calls carry no data, and their cases read none.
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
        // The game object and script method go unchanged to UnityBridge.exit.
        send(7, target(gameObject, scriptMethod));
    }

    public static void login(String customParams) {
        Bundle data = new Bundle();
        // The custom parameters reach NEOnlineHelper.login as the same text.
        data.putString(CUSTOM_PARAMS, customParams);
        send(8, data);
    }

    public static void logout(String customParams) {
        Bundle data = new Bundle();
        data.putString(CUSTOM_PARAMS, customParams);
        send(9, data);
    }

    public static void charge(String gameObject, String itemName, int unitPrice, int count, String callbackInfo, String callbackUrl, String scriptMethod) {
        // charge takes itemName before unitPrice while pay takes unitPrice first; both store them
        // under the same keys through payData, so their cases read the same fields.
        send(10, payData(gameObject, scriptMethod, itemName, unitPrice, count, callbackInfo, callbackUrl));
    }

    public static void pay(String gameObject, int unitPrice, String itemName, int count, String callbackInfo, String callbackUrl, String scriptMethod) {
        send(11, payData(gameObject, scriptMethod, itemName, unitPrice, count, callbackInfo, callbackUrl));
    }

    public static void setRoleData(String roleId, String roleName, String roleLevel, String zoneId, String zoneName) {
        Bundle data = new Bundle();
        // The role keys are literals rather than constants; the role case reads the same literals.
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
        // Key and value go to NEOnlineHelper.setData with the Activity as its Context.
        send(13, data);
    }

    /** Login results go to gameObject.scriptMethod as toLoginString(code, desc, data). */
    public static void setLoginListener(String gameObject, String scriptMethod) {
        // The listener is made and installed only when this message is handled on the main thread.
        send(14, target(gameObject, scriptMethod));
    }

    public static void payExtend(String gameObject, int unitPrice, String itemName, String itemId, String remain, int count, String callbackInfo, String callbackUrl, String scriptMethod) {
        Bundle data = payData(gameObject, scriptMethod, itemName, unitPrice, count, callbackInfo, callbackUrl);
        // Adds the item id and remain to the common pay fields; this form reaches
        // UnityBridge.payExtend without product id or currency type.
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
        // The extend key travels under the same key setData uses, and is passed to
        // NEOnlineHelper.extend.
        data.putString(DATA_KEY, key);
        send(17, data);
    }

    public static void setPayResultExtendListener(String scriptMethod) {
        // No game object is stored: the pay result answers always go to the object named
        // orange_cb_game_object.
        Bundle data = new Bundle();
        data.putString(SCRIPT_METHOD, scriptMethod);
        send(18, data);
    }

    public static void purchase(String gameObject, int unitPrice, String productId, String currencyType, String itemName, int count, String callbackInfo, String callbackUrl, String scriptMethod) {
        Bundle data = payData(gameObject, scriptMethod, itemName, unitPrice, count, callbackInfo, callbackUrl);
        // Code 19 sends the product id and currency type along with the common fields to
        // UnityBridge.pay.
        data.putString(PAY_PRODUCT_ID, productId);
        data.putString(PAY_CURRENCY_TYPE, currencyType);
        send(19, data);
    }

    public static void payExtend(String gameObject, int unitPrice, String productId, String currencyType, String itemName, String itemId, String remain, int count, String callbackInfo, String callbackUrl, String scriptMethod) {
        // This overload adds product id and currency type to the payExtend fields and uses code 20
        // instead of 16.
        Bundle data = payData(gameObject, scriptMethod, itemName, unitPrice, count, callbackInfo, callbackUrl);
        data.putString(PAY_ITEM_ID, itemId);
        data.putString(PAY_REMAIN, remain);
        data.putString(PAY_PRODUCT_ID, productId);
        data.putString(PAY_CURRENCY_TYPE, currencyType);
        send(20, data);
    }

    /** {"type": call, "code": code, "message": message}; init is type 0, code 0 is success. */
    public static String toCallbackString(int type, int code, String message) {
        // toCallbackString(0, 0, "") gives an object with type 0, code 0 and an empty message.
        return json("type", type, "code", code, "message", message);
    }

    /** {"code": code, "message": desc, "data": data}; for a login success data is the user's JSON. */
    public static String toLoginString(int code, String desc, String data) {
        // code and desc are passed through as given; data is written as a string field, so a
        // user's JSON arrives as quoted text inside the object.
        return json("code", code, "message", desc, "data", data);
    }

    /** {"result": result, "message": errMsg}. */
    public static String toExtendString(String result, String errMsg) {
        // Unlike the other two, result is text, not a number.
        return json("result", result, "message", errMsg);
    }

    /**
     * Reads the arguments as alternating keys and values; each caller passes whole pairs.
     */
    private static String json(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                // JSONObject.put with a null value drops the key, so null is written as an empty
                // string and each key always appears; toExtendString(null, "") gives result "".
                json.put((String) keysAndValues[i], keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            // The checked JSONException is rethrown unchecked so the public builders declare no
            // exceptions.
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    /**
     * Every answered call needs these two fields: the Unity object and the script method that
     * receives the answer.
     */
    private static Bundle target(String gameObject, String scriptMethod) {
        Bundle data = new Bundle();
        data.putString(GAME_OBJECT, gameObject);
        data.putString(SCRIPT_METHOD, scriptMethod);
        return data;
    }

    /**
     * The fields shared by all pay forms; callers add their own extra keys afterwards.
     */
    private static Bundle payData(String gameObject, String scriptMethod, String itemName, int unitPrice, int count, String callbackInfo, String callbackUrl) {
        Bundle data = target(gameObject, scriptMethod);
        data.putString(PAY_ITEM_NAME, itemName);
        data.putInt(PAY_UNIT_PRICE, unitPrice);
        data.putInt(PAY_COUNT, count);
        data.putString(PAY_CALLBACK_INFO, callbackInfo);
        data.putString(PAY_CALLBACK_URL, callbackUrl);
        return data;
    }

    /**
     * synchronized so that concurrent calls from Unity threads build at most one handler per
     * Activity and queue their messages in call order.
     */
    private static synchronized void send(int what, Bundle data) {
        Activity activity = UnityPlayer.currentActivity;
        // Compares Activity identity: after the game's Activity is recreated, the old handler and
        // its old Activity are dropped.
        if (handler == null || handlerActivity != activity) {
            handler = new MessageHandler(activity.getMainLooper(), activity);
            handlerActivity = activity;
        }
        Message message = handler.obtainMessage(what);
        // Lifecycle calls pass null here; getData in the handler then returns an empty Bundle.
        message.setData(data);
        // Only queues the message, so the call returns at once and the work runs later on the main
        // thread, in the order sent.
        handler.sendMessage(message);
    }

    /**
     * Keeps the Activity as a Context; the cases that need an Activity cast it back.
     */
    private static class MessageHandler extends Handler {
        private final Context context;

        MessageHandler(Looper looper, Context context) {
            // Bound to the Activity's main looper, so every case runs on the UI thread.
            super(looper);
            this.context = context;
        }

        @Override
        public void handleMessage(Message message) {
            // The cases are not in numeric order; each code matches one sending method.
            switch(message.what) {
                case 3: {
                    NEOnlineHelper.onResume(((Activity)this.context));
                    break;
                }
                case 2: {
                    NEOnlineHelper.onStop(((Activity)this.context));
                    break;
                }
                case 1: {
                    // Only init sets this flag to 1.
                    if (message.getData().getInt("oncreatetype") == 1) {
                        final String gameObject = message.getData().getString("game_object");
                        final String scriptMethod = message.getData().getString("game_runtimeScriptMethod");
                        NEOnlineHelper.onCreate(((Activity)this.context), new NEOnlineInitListener() {
                            public void afterInit(int code, String desc) {
                                // An empty script method means the game wants no answer; the init
                                // code is passed through unchanged.
                                if(scriptMethod.equals("")) {
                                    return;
                                }

                                // Init answers with type 0 and the code from the listener, with an
                                // empty message.
                                UnityPlayer.UnitySendMessage(gameObject, scriptMethod, NEUnityAdapter.toCallbackString(0, code, ""));
                            }
                        });
                    }
                    else {
                        NEOnlineHelper.onCreate(((Activity)this.context));
                    }

                    break;
                }
                case 6: {
                    NEOnlineHelper.onDestroy(((Activity)this.context));
                    break;
                }
                case 5: {
                    NEOnlineHelper.onRestart(((Activity)this.context));
                    break;
                }
                case 4: {
                    NEOnlineHelper.onPause(((Activity)this.context));
                    break;
                }
                case 20: {
                    String itemName = message.getData().getString("pay_item_name");
                    int unitPrice = message.getData().getInt("pay_unit_price");
                    int count = message.getData().getInt("pay_count");
                    String itemId = message.getData().getString("pay_item_id");
                    String remain = message.getData().getString("pay_remain");
                    String callbackInfo = message.getData().getString("pay_callbackinfo");
                    String callbackUrl = message.getData().getString("pay_callbackurl");
                    String productId = message.getData().getString("pay_product_id");
                    String currencyType = message.getData().getString("pay_current_cy_type");
                    // UnityBridge.payExtend takes the fields in another order than the Bundle was
                    // filled: product id and currency type come before the item name.
                    UnityBridge.getInstance().payExtend(this.context, message.getData().getString("game_object"), unitPrice, productId, currencyType, itemName, itemId, remain, count, callbackInfo, callbackUrl, message.getData().getString("game_runtimeScriptMethod"));
                    break;
                }
                case 19: {
                    String itemName = message.getData().getString("pay_item_name");
                    int unitPrice = message.getData().getInt("pay_unit_price");
                    int count = message.getData().getInt("pay_count");
                    String callbackInfo = message.getData().getString("pay_callbackinfo");
                    String callbackUrl = message.getData().getString("pay_callbackurl");
                    String productId = message.getData().getString("pay_product_id");
                    String currencyType = message.getData().getString("pay_current_cy_type");
                    // The purchase form reaches the same UnityBridge.pay name as code 11, told
                    // apart by the product id and currency type arguments.
                    UnityBridge.getInstance().pay(this.context, message.getData().getString("game_object"), unitPrice, productId, currencyType, itemName, count, callbackInfo, callbackUrl, message.getData().getString("game_runtimeScriptMethod"));
                    break;
                }
                case 18: {
                    final String scriptMethod = message.getData().getString("game_runtimeScriptMethod");
                    NEOnlineHelper.setPayResultExtendListener(((Activity)this.context), new NEPayResultExtendListener() {
                        public void onSuccess(int code, String annex, int orderStatus) {
                            // Success code 0 is sent to the game as 2 and any other success code
                            // as 0; onSuccess(0, ...) sends {"code":2, "message":""}.
                            int resultCode = 0;
                            if(scriptMethod.equals("")) {
                                return;
                            }

                            if(code == 0) {
                                resultCode = 2;
                            }

                            // The answer is built by string concatenation rather than through
                            // toCallbackString, and always has an empty message.
                            UnityPlayer.UnitySendMessage("orange_cb_game_object", scriptMethod, "{\"code\":" + resultCode + ", \"message\":\"\"}");
                        }

                        public void onFailed(int code, String annex, int orderStatus) {
                            if(scriptMethod.equals("")) {
                                return;
                            }

                            // A failure is always sent as code 1, whatever code the SDK gave.
                            UnityPlayer.UnitySendMessage("orange_cb_game_object", scriptMethod, "{\"code\":1, \"message\":\"\"}");
                        }

                        // Order created, invalid and in-process events send nothing to Unity.
                        public void onOrderCreated(int orderCreateCode, Object orderId) {
                        }

                        public void onOrderInvalid(int orderStatus, Object orderId) {
                        }

                        public void onProcess(Object orderId) {
                        }
                    });
                    break;
                }
                case 17: {
                    final String gameObject = message.getData().getString("game_object");
                    // here the script method field carries a JSON description of the callbacks
                    String scriptMethod = message.getData().getString("game_runtimeScriptMethod");
                    String dataKey = message.getData().getString("data_key");
                    try {
                        // The config text is parsed first; callbackmap is itself a JSON string
                        // nested inside it, so it is parsed a second time.
                        JSONObject config = new JSONObject(scriptMethod);
                        String jsonText = config.getString("callbackmap");
                        JSONObject callbackMap = new JSONObject(jsonText);
                        jsonText = callbackMap.getString("callbackcount");
                        // callbackcount is a string; "2" gives two callbacks, callback1 and
                        // callback2.
                        int callbackCount = Integer.parseInt(jsonText);
                        Map<String, NECallback> callbacks = new HashMap<String, NECallback>();
                        int index = 0;
                        while(index < callbackCount) {
                            // Numbering starts at 1, so index 0 reads the key callback1.
                            String callbackKey = "callback" + String.valueOf(index + 1);
                            // Each callbackN must be present; a missing one throws and ends the
                            // case before extend is called.
                            final String callbackMethod = callbackMap.getString(callbackKey);
                            NECallback callback = new NECallback() {
                                public void onResult(String data) {
                                    // Forwards the data string unchanged to that callback's own
                                    // method on the same game object.
                                    UnityPlayer.UnitySendMessage(gameObject, callbackMethod, data);
                                }
                            };
                            // The map keys are the config's callback names, callback1 to
                            // callbackN.
                            callbacks.put(callbackKey, callback);
                            ++index;
                        }

                        // The extend call runs only after every callback has been built.
                        String result = NEOnlineHelper.extend(((Activity)this.context), dataKey, callbacks);
                        // extendcallback is optional; when it is absent or null the result of
                        // extend is not sent back.
                        if(!config.isNull("extendcallback")) {
                            UnityPlayer.UnitySendMessage(gameObject, config.getString("extendcallback"), NEUnityAdapter.toExtendString(result, ""));
                        }
                    }
                    catch(JSONException e) {
                        // A malformed config is only printed; Unity receives no answer.
                        e.printStackTrace();
                    }

                    break;
                }
                case 7: {
                    // Exit receives the Activity together with the game object and script method.
                    UnityBridge.getInstance().exit(((Activity)this.context), message.getData().getString("game_object"), message.getData().getString("game_runtimeScriptMethod"));
                    break;
                }
                case 16: {
                    String itemName = message.getData().getString("pay_item_name");
                    int unitPrice = message.getData().getInt("pay_unit_price");
                    int count = message.getData().getInt("pay_count");
                    String itemId = message.getData().getString("pay_item_id");
                    String remain = message.getData().getString("pay_remain");
                    String callbackInfo = message.getData().getString("pay_callbackinfo");
                    String callbackUrl = message.getData().getString("pay_callbackurl");
                    // Without product id and currency this reaches the shorter
                    // UnityBridge.payExtend.
                    UnityBridge.getInstance().payExtend(this.context, message.getData().getString("game_object"), unitPrice, itemName, itemId, remain, count, callbackInfo, callbackUrl, message.getData().getString("game_runtimeScriptMethod"));
                    break;
                }
                case 14: {
                    final String gameObject = message.getData().getString("game_object");
                    final String scriptMethod = message.getData().getString("game_runtimeScriptMethod");
                    // Login results arrive as code, desc and data and are forwarded as
                    // toLoginString text.
                    NEOnlineHelper.setLoginListener(((Activity)this.context), new NEOnlineLoginListener() {
                        public void afterLogin(int code, String desc, String data) {
                            // An empty script method silences login answers.
                            if(scriptMethod.equals("")) {
                                return;
                            }

                            UnityPlayer.UnitySendMessage(gameObject, scriptMethod, NEUnityAdapter.toLoginString(code, desc, data));
                        }
                    });
                    break;
                }
                case 13: {
                    String dataKey = message.getData().getString("data_key");
                    String dataValue = message.getData().getString("data_value");
                    // setData receives the Activity as a plain Context.
                    NEOnlineHelper.setData(this.context, dataKey, dataValue);
                    break;
                }
                case 12: {
                    String roleId = message.getData().getString("roleId");
                    String roleName = message.getData().getString("roleName");
                    String roleLevel = message.getData().getString("roleLevel");
                    String zoneId = message.getData().getString("zoneId");
                    String zoneName = message.getData().getString("zoneName");
                    NEOnlineHelper.setRoleData(this.context, roleId, roleName, roleLevel, zoneId, zoneName);
                    break;
                }
                case 11: {
                    int unitPrice = message.getData().getInt("pay_unit_price");
                    String itemName = message.getData().getString("pay_item_name");
                    int count = message.getData().getInt("pay_count");
                    String callbackInfo = message.getData().getString("pay_callbackinfo");
                    String callbackUrl = message.getData().getString("pay_callbackurl");
                    // pay takes unitPrice before itemName, matching the Unity pay method.
                    UnityBridge.getInstance().pay(this.context, message.getData().getString("game_object"), unitPrice, itemName, count, callbackInfo, callbackUrl, message.getData().getString("game_runtimeScriptMethod"));
                    break;
                }
                case 10: {
                    int unitPrice = message.getData().getInt("pay_unit_price");
                    String itemName = message.getData().getString("pay_item_name");
                    int count = message.getData().getInt("pay_count");
                    String callbackInfo = message.getData().getString("pay_callbackinfo");
                    String callbackUrl = message.getData().getString("pay_callbackurl");
                    // charge takes itemName before unitPrice, matching the Unity charge method.
                    UnityBridge.getInstance().charge(this.context, message.getData().getString("game_object"), itemName, unitPrice, count, callbackInfo, callbackUrl, message.getData().getString("game_runtimeScriptMethod"));
                    break;
                }
                case 9: {
                    NEOnlineHelper.logout(((Activity)this.context), message.getData().getString("customParams"));
                    break;
                }
                case 8: {
                    // Login and logout pass the custom parameters as text and send no answer from
                    // here.
                    NEOnlineHelper.login(((Activity)this.context), message.getData().getString("customParams"));
                    break;
                }
                // Codes no case handles are ignored.
                default:
                    break;
            }
        }
    }
}
