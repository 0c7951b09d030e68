/*
 * Reports SDK calls by broadcast to a receiver in the app's own package. Callers pass one of the
 * interface codes below plus an optional payload; send builds a fresh intent whose action is the
 * package name plus ".apichecker.bcr", limits delivery to that package, adds a ctText extra naming
 * the call and, for some codes, payload extras, then sends it. Each new intent is kept in the
 * static bcrIntent field until the next call replaces it.
 */
package com.netease.nusdk.npsdk.stub;

import android.content.Context;
import android.content.Intent;

import com.netease.nusdk.base.PayInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiCheckSendBroadcast {
    /**
     * Interface codes, set to 0 through 20 in the static block; send's switch matches the literal
     * numbers, so each value here must stay equal to its case.
     */
    public static int NUSDK_ONCREATE;
    public static int NUSDK_ONACTIVITYRESULT;
    public static int NUSDK_ONSTART;
    public static int NUSDK_ONSTOP;
    public static int NUSDK_ONRESUME;
    public static int NUSDK_ONPAUSE;
    public static int NUSDK_ONRESTART;
    public static int NUSDK_ONDESTROY;
    public static int NUSDK_LOGIN;
    public static int NUSDK_LOGOUT;
    public static int NUSDK_SETLOGINLISTENER;
    public static int NUSDK_SETROLEDATA;
    public static int NUSDK_EXIT;
    public static int NUSDK_PURCHASE;
    public static int NUSDK_SETDATA;
    public static int NUSDK_SUBMITREG;
    public static int NUSDK_SUBMITLOGIN;
    public static int NUSDK_SUBMITPAYMENT;
    public static int NUSDK_ENTERSERVER;
    public static int NUSDK_CREATEROLE;
    public static int NUSDK_LEVELUP;
    /**
     * Holds the intent built by the latest send call; every call overwrites it, including calls
     * with an unknown code.
     */
    public static Intent bcrIntent;

    public ApiCheckSendBroadcast() {
        super();
    }

    static {
        ApiCheckSendBroadcast.NUSDK_ONCREATE = 0;
        ApiCheckSendBroadcast.NUSDK_ONACTIVITYRESULT = 1;
        ApiCheckSendBroadcast.NUSDK_ONSTART = 2;
        ApiCheckSendBroadcast.NUSDK_ONSTOP = 3;
        ApiCheckSendBroadcast.NUSDK_ONRESUME = 4;
        ApiCheckSendBroadcast.NUSDK_ONPAUSE = 5;
        ApiCheckSendBroadcast.NUSDK_ONRESTART = 6;
        ApiCheckSendBroadcast.NUSDK_ONDESTROY = 7;
        ApiCheckSendBroadcast.NUSDK_LOGIN = 8;
        ApiCheckSendBroadcast.NUSDK_LOGOUT = 9;
        ApiCheckSendBroadcast.NUSDK_SETLOGINLISTENER = 10;
        ApiCheckSendBroadcast.NUSDK_SETROLEDATA = 11;
        ApiCheckSendBroadcast.NUSDK_EXIT = 12;
        ApiCheckSendBroadcast.NUSDK_PURCHASE = 13;
        ApiCheckSendBroadcast.NUSDK_SETDATA = 14;
        ApiCheckSendBroadcast.NUSDK_SUBMITREG = 15;
        ApiCheckSendBroadcast.NUSDK_SUBMITLOGIN = 16;
        ApiCheckSendBroadcast.NUSDK_SUBMITPAYMENT = 17;
        ApiCheckSendBroadcast.NUSDK_ENTERSERVER = 18;
        ApiCheckSendBroadcast.NUSDK_CREATEROLE = 19;
        ApiCheckSendBroadcast.NUSDK_LEVELUP = 20;
    }

    public static void send(Context context, int interfaceNo, Object obj) {
        String pkgName = context.getPackageName();
        // The action is derived from the package, e.g. package com.example.game gives action
        // com.example.game.apichecker.bcr.
        ApiCheckSendBroadcast.bcrIntent = new Intent(pkgName + ".apichecker.bcr");
        // setPackage restricts delivery to receivers in this app's package instead of any receiver
        // registered for the action.
        ApiCheckSendBroadcast.bcrIntent.setPackage(pkgName);

        // Codes 0 to 10 and 12 carry only ctText; the other codes add extras described at their
        // cases.
        switch(interfaceNo) {
            // Codes 0 to 7 are the ones ActivityStubImpl sends from its lifecycle hooks, each
            // naming the hook in ctText.
            case 0: {
                ApiCheckSendBroadcast.bcrIntent.putExtra("ctText", "onCreate");
                context.sendBroadcast(ApiCheckSendBroadcast.bcrIntent);
                break;
            }
            case 1: {
                ApiCheckSendBroadcast.bcrIntent.putExtra("ctText", "onActivityResult");
                context.sendBroadcast(ApiCheckSendBroadcast.bcrIntent);
                break;
            }
            case 2: {
                ApiCheckSendBroadcast.bcrIntent.putExtra("ctText", "onStart");
                context.sendBroadcast(ApiCheckSendBroadcast.bcrIntent);
                break;
            }
            case 3: {
                ApiCheckSendBroadcast.bcrIntent.putExtra("ctText", "onStop");
                context.sendBroadcast(ApiCheckSendBroadcast.bcrIntent);
                break;
            }
            case 4: {
                ApiCheckSendBroadcast.bcrIntent.putExtra("ctText", "onResume");
                context.sendBroadcast(ApiCheckSendBroadcast.bcrIntent);
                break;
            }
            case 5: {
                ApiCheckSendBroadcast.bcrIntent.putExtra("ctText", "onPause");
                context.sendBroadcast(ApiCheckSendBroadcast.bcrIntent);
                break;
            }
            case 6: {
                ApiCheckSendBroadcast.bcrIntent.putExtra("ctText", "onRestart");
                context.sendBroadcast(ApiCheckSendBroadcast.bcrIntent);
                break;
            }
            case 7: {
                ApiCheckSendBroadcast.bcrIntent.putExtra("ctText", "onDestroy");
                context.sendBroadcast(ApiCheckSendBroadcast.bcrIntent);
                break;
            }
            case 8: {
                ApiCheckSendBroadcast.bcrIntent.putExtra("ctText", "login");
                context.sendBroadcast(ApiCheckSendBroadcast.bcrIntent);
                break;
            }
            case 9: {
                ApiCheckSendBroadcast.bcrIntent.putExtra("ctText", "logout");
                context.sendBroadcast(ApiCheckSendBroadcast.bcrIntent);
                break;
            }
            case 10: {
                ApiCheckSendBroadcast.bcrIntent.putExtra("ctText", "setLoginListener");
                context.sendBroadcast(ApiCheckSendBroadcast.bcrIntent);
                break;
            }
            // The payload goes out as its toString text under value, so obj must be non-null here;
            // the same holds for codes 14, 15, 16, 18, 19 and 20.
            case 11: {
                ApiCheckSendBroadcast.bcrIntent.putExtra("ctText", "setRoleData");
                ApiCheckSendBroadcast.bcrIntent.putExtra("value", obj.toString());
                context.sendBroadcast(ApiCheckSendBroadcast.bcrIntent);
                break;
            }
            case 12: {
                ApiCheckSendBroadcast.bcrIntent.putExtra("ctText", "exit");
                context.sendBroadcast(ApiCheckSendBroadcast.bcrIntent);
                break;
            }
            // obj must be a non-null PayInfo; another type throws ClassCastException at the cast.
            case 13: {
                ApiCheckSendBroadcast.bcrIntent.putExtra("ctText", "pay");
                PayInfo payInfo = (PayInfo)obj;
                ApiCheckSendBroadcast.bcrIntent.putExtra("unitPrice", payInfo.unitPrice);
                // Key mapping differs from field names: itemName is sent as unitName and
                // defaultCount as count, so receivers must read those keys.
                ApiCheckSendBroadcast.bcrIntent.putExtra("unitName", payInfo.itemName);
                ApiCheckSendBroadcast.bcrIntent.putExtra("productId", payInfo.mProductId);
                ApiCheckSendBroadcast.bcrIntent.putExtra("currencyType", payInfo.mCurrentcyType);
                ApiCheckSendBroadcast.bcrIntent.putExtra("count", payInfo.defaultCount);
                ApiCheckSendBroadcast.bcrIntent.putExtra("callbackInfo", payInfo.callbackInfo);
                ApiCheckSendBroadcast.bcrIntent.putExtra("callbackUrl", payInfo.callbackUrl);
                context.sendBroadcast(ApiCheckSendBroadcast.bcrIntent);
                break;
            }
            case 14: {
                ApiCheckSendBroadcast.bcrIntent.putExtra("ctText", "setData");
                ApiCheckSendBroadcast.bcrIntent.putExtra("value", obj.toString());
                context.sendBroadcast(ApiCheckSendBroadcast.bcrIntent);
                break;
            }
            case 15: {
                ApiCheckSendBroadcast.bcrIntent.putExtra("ctText", "submitReg");
                ApiCheckSendBroadcast.bcrIntent.putExtra("value", obj.toString());
                context.sendBroadcast(ApiCheckSendBroadcast.bcrIntent);
                break;
            }
            case 16: {
                ApiCheckSendBroadcast.bcrIntent.putExtra("ctText", "submitLogin");
                ApiCheckSendBroadcast.bcrIntent.putExtra("value", obj.toString());
                context.sendBroadcast(ApiCheckSendBroadcast.bcrIntent);
                break;
            }
            // obj must be a JSON string with transactionId, paymentType, currencyType and
            // currencyAmount; the broadcast is sent even when parsing fails.
            case 17: {
                ApiCheckSendBroadcast.bcrIntent.putExtra("ctText", "submitPayment");
                String orderId = "";
                String type = "";
                String currency = "";
                float amount = 0f;
                // Fields are read in order, so a failure part-way keeps earlier values: if
                // paymentType is missing, transactionId is set while type and currency stay empty
                // and amount stays 0.
                try {
                    JSONObject jsonObject = new JSONObject(((String)obj));
                    orderId = jsonObject.getString("transactionId");
                    type = jsonObject.getString("paymentType");
                    currency = jsonObject.getString("currencyType");
                    // currencyAmount is read as a double and narrowed to float, e.g. 9.99 becomes
                    // 9.99f, which is what the amount extra carries.
                    amount = ((float)jsonObject.getDouble("currencyAmount"));
                }
                catch(JSONException e) {
                    e.printStackTrace();
                }

                ApiCheckSendBroadcast.bcrIntent.putExtra("transactionId", orderId);
                ApiCheckSendBroadcast.bcrIntent.putExtra("paymentType", type);
                ApiCheckSendBroadcast.bcrIntent.putExtra("currencyType", currency);
                ApiCheckSendBroadcast.bcrIntent.putExtra("amount", amount);
                context.sendBroadcast(ApiCheckSendBroadcast.bcrIntent);
                break;
            }
            case 18: {
                ApiCheckSendBroadcast.bcrIntent.putExtra("ctText", "enterServer");
                ApiCheckSendBroadcast.bcrIntent.putExtra("value", obj.toString());
                context.sendBroadcast(ApiCheckSendBroadcast.bcrIntent);
                break;
            }
            case 19: {
                // The ctText values for codes 19 and 20 are lower-case (createrole, levelup),
                // unlike the camel-case names of the other codes; receivers must match these exact
                // strings.
                ApiCheckSendBroadcast.bcrIntent.putExtra("ctText", "createrole");
                ApiCheckSendBroadcast.bcrIntent.putExtra("value", obj.toString());
                context.sendBroadcast(ApiCheckSendBroadcast.bcrIntent);
                break;
            }
            case 20: {
                ApiCheckSendBroadcast.bcrIntent.putExtra("ctText", "levelup");
                ApiCheckSendBroadcast.bcrIntent.putExtra("value", obj.toString());
                context.sendBroadcast(ApiCheckSendBroadcast.bcrIntent);
                break;
            }
            // Codes outside 0 to 20 send nothing, though bcrIntent has already been replaced with
            // a new intent.
            default:
                break;
        }
    }
}
