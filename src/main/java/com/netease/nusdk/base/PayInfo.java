package com.netease.nusdk.base;

import com.netease.nusdk.helper.NEOnlinePayResultListener;

/**
 * One pay or charge request from the game, as SdkManager hands it to the channel's charger.
 */
public class PayInfo {
    public int unitPrice;
    public String itemName;
    public String mProductId;
    public String mCurrentcyType;
    public int defaultCount;
    public String callbackInfo;
    public String callbackUrl;
    /**
     * Tells a charge request apart from a pay request, since both use this class.
     */
    public boolean isCharge;
    public NEOnlinePayResultListener payCallback;
}
