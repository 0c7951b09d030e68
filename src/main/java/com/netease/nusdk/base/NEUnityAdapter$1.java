package com.netease.nusdk.base;

import android.app.Activity;
import android.content.Context;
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

class NEUnityAdapter$1 extends Handler {
    private final Context context;

    NEUnityAdapter$1(Looper looper, Context context) {
        super(looper);
        this.context = context;
    }

    @Override
    public void handleMessage(Message message) {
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
                if (message.getData().getInt("oncreatetype") == 1) {
                    final String gameObject = message.getData().getString("game_object");
                    final String scriptMethod = message.getData().getString("game_runtimeScriptMethod");
                    NEOnlineHelper.onCreate(((Activity)this.context), new NEOnlineInitListener() {
                        public void afterInit(int code, String desc) {
                            if(scriptMethod.equals("")) {
                                return;
                            }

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
                UnityBridge.getInstance().pay(this.context, message.getData().getString("game_object"), unitPrice, productId, currencyType, itemName, count, callbackInfo, callbackUrl, message.getData().getString("game_runtimeScriptMethod"));
                break;
            }
            case 18: {
                final String scriptMethod = message.getData().getString("game_runtimeScriptMethod");
                NEOnlineHelper.setPayResultExtendListener(((Activity)this.context), new NEPayResultExtendListener() {
                    public void onSuccess(int code, String annex, int orderStatus) {
                        int resultCode = 0;
                        if(scriptMethod.equals("")) {
                            return;
                        }

                        if(code == 0) {
                            resultCode = 2;
                        }

                        UnityPlayer.UnitySendMessage("orange_cb_game_object", scriptMethod, "{\"code\":" + resultCode + ", \"message\":\"\"}");
                    }

                    public void onFailed(int code, String annex, int orderStatus) {
                        if(scriptMethod.equals("")) {
                            return;
                        }

                        UnityPlayer.UnitySendMessage("orange_cb_game_object", scriptMethod, "{\"code\":1, \"message\":\"\"}");
                    }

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
                    JSONObject config = new JSONObject(scriptMethod);
                    String jsonText = config.getString("callbackmap");
                    JSONObject callbackMap = new JSONObject(jsonText);
                    jsonText = callbackMap.getString("callbackcount");
                    int callbackCount = Integer.parseInt(jsonText);
                    Map<String, NECallback> callbacks = new HashMap<String, NECallback>();
                    int index = 0;
                    while(index < callbackCount) {
                        String callbackKey = "callback" + String.valueOf(index + 1);
                        final String callbackMethod = callbackMap.getString(callbackKey);
                        NECallback callback = new NECallback() {
                            public void onResult(String data) {
                                UnityPlayer.UnitySendMessage(gameObject, callbackMethod, data);
                            }
                        };
                        callbacks.put(callbackKey, callback);
                        ++index;
                    }

                    String result = NEOnlineHelper.extend(((Activity)this.context), dataKey, callbacks);
                    if(!config.isNull("extendcallback")) {
                        UnityPlayer.UnitySendMessage(gameObject, config.getString("extendcallback"), NEUnityAdapter.toExtendString(result, ""));
                    }
                }
                catch(JSONException e) {
                    e.printStackTrace();
                }

                break;
            }
            case 7: {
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
                UnityBridge.getInstance().payExtend(this.context, message.getData().getString("game_object"), unitPrice, itemName, itemId, remain, count, callbackInfo, callbackUrl, message.getData().getString("game_runtimeScriptMethod"));
                break;
            }
            case 14: {
                final String gameObject = message.getData().getString("game_object");
                final String scriptMethod = message.getData().getString("game_runtimeScriptMethod");
                NEOnlineHelper.setLoginListener(((Activity)this.context), new NEOnlineLoginListener() {
                    public void afterLogin(int code, String desc, String data) {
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
                UnityBridge.getInstance().pay(this.context, message.getData().getString("game_object"), unitPrice, itemName, count, callbackInfo, callbackUrl, message.getData().getString("game_runtimeScriptMethod"));
                break;
            }
            case 10: {
                int unitPrice = message.getData().getInt("pay_unit_price");
                String itemName = message.getData().getString("pay_item_name");
                int count = message.getData().getInt("pay_count");
                String callbackInfo = message.getData().getString("pay_callbackinfo");
                String callbackUrl = message.getData().getString("pay_callbackurl");
                UnityBridge.getInstance().charge(this.context, message.getData().getString("game_object"), itemName, unitPrice, count, callbackInfo, callbackUrl, message.getData().getString("game_runtimeScriptMethod"));
                break;
            }
            case 9: {
                NEOnlineHelper.logout(((Activity)this.context), message.getData().getString("customParams"));
                break;
            }
            case 8: {
                NEOnlineHelper.login(((Activity)this.context), message.getData().getString("customParams"));
                break;
            }
            default:
                break;
        }
    }
}
