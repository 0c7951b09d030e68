/*
 * How a pay ended: the order number, or a code and message.
 */
package com.netease.npsdk.pay;

public interface NPPayListener {
    void paySuccess(String orderNumber);

    void payFail(int errorCode, String msg);
}
