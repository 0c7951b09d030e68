/*
 * Unity addresses each call with a game object and script method name. Each call here goes on to
 * NEOnlineHelper with a listener that sends the answer back through UnityPlayer.UnitySendMessage.
 * Every pay variant uses a listener from payListener, which sends code 0 with the order number or
 * code 1 with the message. Exit sends code 0 when the channel has no exit screen and code 1 on
 * exit.
 */
package com.netease.nusdk.internal;

import android.app.Activity;
import android.content.Context;

import com.netease.nusdk.base.NEUnityAdapter;
import com.netease.nusdk.helper.NEOnlineExitListener;
import com.netease.nusdk.helper.NEOnlineHelper;
import com.netease.nusdk.helper.NEOnlinePayResultListener;
import com.unity3d.player.UnityPlayer;

/**
 * The Unity adapter's exit and pay calls: each result goes back to the game object's script method
 * as the JSON text of NEUnityAdapter.toCallbackString.
 */
public class UnityBridge {
    /** The first field of the callback JSON: which call the answer belongs to (init is 0). */
    public static final int TYPE_PAY = 1;
    /**
     * Marks exit answers in the callback JSON.
     */
    public static final int TYPE_EXIT = 2;

    private static UnityBridge instance;

    /**
     * Created lazily; synchronized so that concurrent first calls share one instance.
     */
    public static synchronized UnityBridge getInstance() {
        if (instance == null) {
            instance = new UnityBridge();
        }
        return instance;
    }

    public void exit(Activity activity, final String gameObject, final String scriptMethod) {
        // The names are captured by the listener, so the answer reaches that object and method
        // whenever the exit result arrives.
        NEOnlineHelper.exit(activity, new NEOnlineExitListener() {
            @Override
            public void onNoExiterProvide() {
                // Code 0 tells the script to show the game's own exit screen.
                UnityPlayer.UnitySendMessage(gameObject, scriptMethod, NEUnityAdapter.toCallbackString(TYPE_EXIT, 0, "noExiterProvide"));
            }

            @Override
            public void onExit(boolean exitOnlyProvider) {
                // Code 1 with the flag as the text "true" or "false".
                UnityPlayer.UnitySendMessage(gameObject, scriptMethod, NEUnityAdapter.toCallbackString(TYPE_EXIT, 1, String.valueOf(exitOnlyProvider)));
            }
        });
    }

    public void charge(Context context, String gameObject, String itemName, int unitPrice, int count, String callbackInfo, String callbackUrl, String scriptMethod) {
        NEOnlineHelper.charge(context, itemName, unitPrice, count, callbackInfo, callbackUrl, payListener(gameObject, scriptMethod));
    }

    public void pay(Context context, String gameObject, int unitPrice, String itemName, int count, String callbackInfo, String callbackUrl, String scriptMethod) {
        NEOnlineHelper.pay(context, unitPrice, itemName, count, callbackInfo, callbackUrl, payListener(gameObject, scriptMethod));
    }

    public void pay(Context context, String gameObject, int unitPrice, String productId, String currencyType, String itemName, int count, String callbackInfo, String callbackUrl, String scriptMethod) {
        NEOnlineHelper.pay(context, unitPrice, itemName, productId, currencyType, count, callbackInfo, callbackUrl, payListener(gameObject, scriptMethod));
    }

    public void payExtend(Context context, String gameObject, int unitPrice, String itemName, String itemId, String remain, int count, String callbackInfo, String callbackUrl, String scriptMethod) {
        NEOnlineHelper.payExtend(context, unitPrice, itemName, itemId, remain, count, callbackInfo, callbackUrl, payListener(gameObject, scriptMethod));
    }

    public void payExtend(Context context, String gameObject, int unitPrice, String productId, String currencyType, String itemName, String itemId, String remain, int count, String callbackInfo, String callbackUrl, String scriptMethod) {
        NEOnlineHelper.payExtend(context, unitPrice, productId, currencyType, itemName, itemId, remain, count, callbackInfo, callbackUrl, payListener(gameObject, scriptMethod));
    }

    /**
     * A new listener is made per call, bound to that call's object and method. Its inherited
     * onFailed(msg) goes to onFailed("", msg), so a refusal such as SdkManager's "pay is not
     * available" reaches the script as code 1 with that message.
     */
    private static NEOnlinePayResultListener payListener(final String gameObject, final String scriptMethod) {
        return new NEOnlinePayResultListener() {
            @Override
            public void onSuccess(String orderNo) {
                // Code 0 carries the order number as the data.
                UnityPlayer.UnitySendMessage(gameObject, scriptMethod, NEUnityAdapter.toCallbackString(TYPE_PAY, 0, orderNo));
            }

            @Override
            public void onFailed(String orderNo, String msg) {
                // Code 1 carries only the message; the order number is not sent to the script.
                UnityPlayer.UnitySendMessage(gameObject, scriptMethod, NEUnityAdapter.toCallbackString(TYPE_PAY, 1, msg));
            }
        };
    }
}
