package com.netease.nusdk.core;

import android.content.Context;

import com.netease.npsdk.utils.IPW;
import com.netease.nusdk.base.ComReq;
import com.netease.nusdk.base.DoAfter;
import com.netease.nusdk.base.NEOrder;
import com.netease.nusdk.base.PayInfo;

import java.util.Map;

/**
 * Creates an order at the order server (NEConst.ORDER_URL) for a pay request of the user.
 * The request (command CREATE_ORDER) carries the user's channel id and token, the PayInfo fields and
 * the extra key/value pairs; the reply is a u8 result (0: created), a message and the u64 order id.
 */
public class OrderCreator {
    /**
     * Command number that ComReq sends to the order server for this request.
     */
    public static final int CREATE_ORDER = 1;
    /**
     * Passed to ComReq as its retry count.
     */
    private static final int RETRIES = 1;

    public void create(Context context, final DoAfter<?> callback, PayInfo info, String channelUserId, String token, Map<String, String> headerExtra) {
        // The fields carry no names, so the write order below is the layout of the request body.
        IPW body = new IPW();
        body.writeUTF8WithULEB128Length(channelUserId);
        body.writeUTF8WithULEB128Length(token);
        body.writeUTF8WithULEB128Length(info.itemName);
        body.writeI32(info.unitPrice);
        body.writeI32(info.defaultCount);
        body.writeUTF8WithULEB128Length(info.mProductId);
        body.writeUTF8WithULEB128Length(info.mCurrentcyType);
        body.writeUTF8WithULEB128Length(info.callbackInfo);
        body.writeUTF8WithULEB128Length(info.callbackUrl);
        // The count is written even when headerExtra is null, as 0 with no pairs after it, so the
        // body always has the same shape.
        body.writeU16(headerExtra == null ? 0 : headerExtra.size());
        if (headerExtra != null) {
            for (Map.Entry<String, String> entry : headerExtra.entrySet()) {
                body.writeUTF8WithULEB128Length(entry.getKey());
                body.writeUTF8WithULEB128Length(entry.getValue());
            }
        }
        new ComReq().request(context, body, CREATE_ORDER, RETRIES, (ok, reader, notes) -> {
            // On a transport failure, ComReq's notes text goes to the callback with no exception.
            if (!ok) {
                callback.afterFailed(notes, null);
                return;
            }
            // The reply must be read in its own order: the u8 result, then the message, then the
            // id. The message is read even on success so that the reader reaches the id.
            int result = reader.readU8();
            String message = reader.readUTF8AsStringWithULEB128Length();
            if (result != 0) {
                callback.afterFailed(message, null);
                return;
            }
            NEOrder order = new NEOrder();
            // The order id is present, and read, only when the result is 0.
            order.orderId = reader.readU64();
            callback.afterSuccess(order);
        });
    }
}
