package com.netease.nusdk.npsdk.stub;

import android.app.Activity;
import android.content.Context;

import com.netease.npsdk.helper.NPPayInfo;
import com.netease.npsdk.helper.NPSDKHelper;
import com.netease.npsdk.pay.NPPayListener;
import com.netease.nusdk.base.DoAfter;
import com.netease.nusdk.base.NEOrder;
import com.netease.nusdk.base.PayExtend;
import com.netease.nusdk.base.PayInfo;
import com.netease.nusdk.helper.NEPayResultExtendListener;

import java.util.Map;

/**
 * The NPSDK channel's extended pay: the order is created with the request's extra fields and paid
 * through NPSDK's pay page, like ChargerImpl. The extend listener hears the order, then success
 * (code 0, order status PAID) or failure (NPSDK's error code, or -1 when no order was made); its
 * annex is the game's remain field. The pay callback hears as for pay.
 */
public class PayExtendImpl extends PayExtend {
    /**
     * These order status values go to the extend listener: UNPAID with a failure, PAID with a
     * success.
     */
    public static final int UNPAID = 0;
    public static final int PAID = 1;

    @Override
    public void payExtend(final Context context, final PayInfo info, Map<String, String> extra, final NEPayResultExtendListener listener) {
        // The annex is null when the extra map holds no "remain".
        final String annex = extra.get("remain");
        createOrder(context, info, new DoAfter<NEOrder>() {
            @Override
            public void afterSuccess(NEOrder order) {
                final String orderId = String.valueOf(order.orderId);
                // Code 0 marks the order as created. The id goes on as decimal text, the same text
                // later used as the NPSDK order id and callback info.
                listener.onOrderCreated(0, orderId);
                NPPayInfo npPayInfo = new NPPayInfo();
                npPayInfo.setProductName(info.itemName);
                // The total is the price times the count: for example, unit price 600 and count 3
                // give 1800.
                npPayInfo.setMoney(info.unitPrice * info.defaultCount);
                npPayInfo.setOrderId(orderId);
                npPayInfo.setProductId(info.mProductId);
                npPayInfo.setCurrentcyType(info.mCurrentcyType);
                npPayInfo.setCallBackInfo(orderId);
                // The context must be an Activity, or the cast throws ClassCastException.
                NPSDKHelper.pay((Activity) context, npPayInfo, new NPPayListener() {
                    @Override
                    public void paySuccess(String orderNumber) {
                        // The extend listener hears the result before the game's pay callback, on
                        // both success and failure.
                        listener.onSuccess(0, annex, PAID);
                        info.payCallback.onSuccess(orderNumber);
                    }

                    @Override
                    public void payFail(int errorCode, String msg) {
                        listener.onFailed(errorCode, annex, UNPAID);
                        // On failure, the pay callback gets this SDK's order id, not an NPSDK
                        // order number.
                        info.payCallback.onFailed(orderId, msg);
                    }
                });
            }

            @Override
            public void afterFailed(String responseText, Exception exception) {
                // Code -1 means no order was made. The pay callback then gets an empty order
                // number and the server's text.
                listener.onFailed(-1, annex, UNPAID);
                info.payCallback.onFailed(responseText);
            }
        }, extra);
    }
}
