/*
 * Bridges the base Charger's pay and charge entry points to NPSDKHelper.pay. pay and charge store
 * the context and PayInfo in fields, mark whether the request is a charge, then call createOrder
 * with this object as the DoAfter handler. afterSuccess routes to doCharge or doPay, and both end
 * in the private pay, which builds an NPPayInfo from the stored PayInfo and the order id. The SDK
 * result is relayed to payInfo.payCallback. Because the fields are shared, a second request
 * started before the first finishes overwrites what the first request's callbacks read.
 */
package com.netease.nusdk.npsdk.stub;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.netease.npsdk.helper.NPPayInfo;
import com.netease.npsdk.helper.NPSDKHelper;
import com.netease.npsdk.pay.NPPayListener;
import com.netease.nusdk.base.Charger;
import com.netease.nusdk.base.DoAfter;
import com.netease.nusdk.base.NEOrder;
import com.netease.nusdk.base.PayInfo;

/**
 * desc:  NPSDK的支付类
 */
public class ChargerImpl extends Charger implements DoAfter
{
	/**
	 * The Constant TAG.
	 */
	final static protected String TAG = "NUSDK_npsdk_internal";

	/**
	 * Set by each pay or charge call and cast to Activity in the private pay, so it must be an
	 * Activity.
	 */
	private Context context;
	
	/**
	 * The request currently in flight; each pay or charge call replaces it, and every callback
	 * reads whichever was stored last.
	 */
	private PayInfo payInfo;
	/**
	 * Recomputed in each private pay call as unitPrice times defaultCount in int arithmetic.
	 */
	private int total_fee;
	
	/**
	 * Only responseText reaches the caller and the exception is not passed on; with no payCallback
	 * set, nothing happens.
	 */
	@Override
	public void afterFailed(String responseText, Exception exception)
	{
		if(payInfo.payCallback != null)
			payInfo.payCallback.onFailed(responseText);
	}

	/**
	 * isCharge is set just before createOrder by charge (true) or pay (false).
	 */
	@Override
	public void afterSuccess(NEOrder order)
	{
		if(payInfo.isCharge)
			doCharge(order);
		else
			doPay(order);
	}
	
	/**
	 * 公司sdk的支付函数
	 * @param orderInfo 相关订单信息
	 */
	public void doPay(NEOrder orderInfo){
		// doPay and doCharge both reduce to the same private pay; the flag only decides which
		// public method runs.
		pay(orderInfo);
	}
	
	/**
	 * 公司sdk的充值接口
	 * @param orderInfo 相关订单信息
	 */
	public void doCharge(NEOrder orderInfo){
		pay(orderInfo);
	}
	
	private void pay(NEOrder orderInfo){
		Log.e(TAG, "pay");
		// For example, unitPrice 600 and defaultCount 2 give a money value of 1200.
		total_fee = payInfo.unitPrice * payInfo.defaultCount;
		
		NPPayInfo npPayInfo = new NPPayInfo();
		npPayInfo.setProductName(payInfo.itemName);
		npPayInfo.setMoney(total_fee);
		npPayInfo.setOrderId(String.valueOf(orderInfo.orderId));
		npPayInfo.setProductId(payInfo.mProductId);
		npPayInfo.setCurrentcyType(payInfo.mCurrentcyType);
		// The same order id is sent both as the order id and as the callback info.
		npPayInfo.setCallBackInfo(String.valueOf(orderInfo.orderId));
		// The listener relays success or failure to payCallback, with the SDK order number or
		// error code and message put into the text.
		NPSDKHelper.pay((Activity) context, npPayInfo, new NPPayListener() {
			
			@Override
			public void paySuccess(String orderNumber) {
				Log.e(TAG, "购买成功，订单号: " + orderNumber);
				if(payInfo.payCallback != null)
					payInfo.payCallback.onSuccess("pay succeeded. orderNumber = "+orderNumber);
			}
			
			@Override
			public void payFail(int errorcode, String msg) {
				Log.e(TAG, "购买失败，错误信息: " + msg);
				if(payInfo.payCallback != null)
					payInfo.payCallback.onFailed("pay failed. errorcode = "+errorcode + ". error message = "+msg);
			}

		});
		// Sent as soon as the request is handed to the SDK, before any result arrives.
		ApiCheckSendBroadcast.send(context, ApiCheckSendBroadcast.NUSDK_PURCHASE, payInfo);
	}

	/**
	 * Delegates to MD5.sign with the given key; the payment path in this class does not call it.
	 */
	public String sign(String string, String key) {
		return MD5.sign(string, key);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.netease.nusdk.base.Charger#pay(android.content.Context,
	 * com.netease.nusdk.base.PayInfo)
	 */
	@Override
	public void pay(Context context, PayInfo info) {
		this.context = context;
		// pay always clears isCharge before the order is created, so afterSuccess takes the doPay
		// branch.
		info.isCharge = false;
		payInfo = info;
		createOrder(context, info, this, null);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.netease.nusdk.base.Charger#charge(android.content.Context,
	 * com.netease.nusdk.base.PayInfo)
	 */
	@Override
	public void charge(Context context, PayInfo info) {
		this.context = context;
		// charge sets isCharge, so afterSuccess takes the doCharge branch.
		info.isCharge = true;
		payInfo = info;
		createOrder(context, info, this, null);
		
	}
}
