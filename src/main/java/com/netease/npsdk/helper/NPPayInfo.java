/*
 * Holds one purchase that the pay calls fill in; callers read its public fields directly, and the
 * setters only assign them.
 */
package com.netease.npsdk.helper;

/** One purchase: money is productPrice, in cents. */
public class NPPayInfo {
    public String productName;
    public int productPrice;
    public String orderid;
    public String productId;
    public String currentcyType;
    public String callBackInfo;

    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * The money value is stored as productPrice: setMoney(600) leaves productPrice at 600, that is
     * 6.00 in cents.
     */
    public void setMoney(int money) {
        this.productPrice = money;
    }

    public void setOrderId(String orderId) {
        this.orderid = orderId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setCurrentcyType(String currentcyType) {
        this.currentcyType = currentcyType;
    }

    public String getCurrentcyType() {
        return currentcyType;
    }

    public void setCallBackInfo(String callBackInfo) {
        this.callBackInfo = callBackInfo;
    }
}
