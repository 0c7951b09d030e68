/*
 * Implements the extension calls. setRoleData packs role fields into JSON for NPSDKHelper. setData
 * dispatches on a key compared without case to the user center, NpAnalysis reporting, float view
 * display and role updates; most of its branches also send an ApiCheckSendBroadcast event. getData
 * answers fixed capability keys and reads user info. Float view calls are posted through
 * UserManagerImpl.mHandler, so they run on that handler's thread.
 */
package com.netease.nusdk.npsdk.stub;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.netease.npsdk.analysis.NpAnalysis;
import com.netease.npsdk.helper.NPSDKHelper;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.nusdk.base.IExtend;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc: 扩展SDK接口实现
 */
public class Extend implements IExtend {

	private static final String TAG = "NUSDK_npsdk_internal";

	/**
	 * Written at each setData call; the user center runnable reads it only when it runs, so a
	 * later setData can change it first.
	 */
	private Context mContext;

	public Extend() {
	}

	@Override
	public void setRoleData(Context context, String roleId, String roleName,
							String roleLevel, String zoneId, String zoneName) {
		Log.e(TAG, "setRoleData: roleId = " + roleId + " roleName = "
				+ roleName + " roleLevel = " + roleLevel + " zoneId = "
				+ zoneId + " zoneName = " + zoneName);
		// context must be an Activity; the broadcast carries a plain text summary, not the JSON
		// built below.
		ApiCheckSendBroadcast.send((Activity) context, ApiCheckSendBroadcast.NUSDK_SETROLEDATA, "roleId = " + roleId + " roleName = "
			+ roleName + " roleLevel = " + roleLevel + " zoneId = "
			+ zoneId + " zoneName = " + zoneName);

		JSONObject gameRole = null;
		try {
			gameRole = new JSONObject();
			gameRole.put("roleId", roleId);
			gameRole.put("roleName", roleName);
			gameRole.put("roleLevel", roleLevel);
			gameRole.put("zoneId", zoneId);
			gameRole.put("zoneName", zoneName);

			// If any put throws JSONException, the trace is printed and setRoleData is not called.
			NPSDKHelper.setRoleData(gameRole.toString());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.netease.nusdk.base.IExtend#setData(android.content.Context,
	 * java.lang.String, java.lang.Object) 参数：key:
	 * 支持key值：“userCenter”-用户中心、“submitReg”-提交注册信息、“submitLogin”
	 * -提交登录(返回游戏)信息、“submitPayment”-提交充值信息、“enterServer”-追加
	 * “createrole”-创建角色后提交角色信息、“levelup”-角色升级后提交信息
	 */
	@Override
	public void setData(Context context, final String key, Object object) {
		// object is cast to String here before any branch, so a non-String value throws
		// ClassCastException; key must be non-null, since this method does not check it.
		Log.e(TAG, "Is here :: set data with key = " + key
				+ " and value = " + (String) object);
		mContext = context;
		
		// Keys matching no branch do nothing, not even a broadcast.
		if (key.equalsIgnoreCase("userCenter")) {
			// 显示用户中心按钮
			Log.d(TAG, "Is here :: show user center");
			((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
					NPSDKHelper.showUserCenter((Activity) mContext);
				}
			});
		} else if (key.equalsIgnoreCase("submitReg")) {
			// 用户注册信息
 			Log.d(TAG, "Is here :: submit reg info");
			// The value must be a JSON string, which is passed to NpAnalysis unparsed.
			String jsonRegInfo = (String) object;
			NpAnalysis.getInstance(mContext).AnalysisRegisterAccount(
					jsonRegInfo);
			ApiCheckSendBroadcast.send((Activity) context, ApiCheckSendBroadcast.NUSDK_SUBMITREG, object);
		} else if (key.equalsIgnoreCase("submitLogin")) {
			// 用户登录信息
			Log.d(TAG, "Is here :: submit login info");
			String jsonLoginInfo = (String) object;
			NpAnalysis.getInstance(mContext)
					.AnalysisLoginSuccessAccount(jsonLoginInfo);
			ApiCheckSendBroadcast.send((Activity) context, ApiCheckSendBroadcast.NUSDK_SUBMITLOGIN, object);
		} else if (key.equalsIgnoreCase("submitPayment")) {
			// 用户充值信息
			Log.d(TAG, "Is here :: submit payment info");
			try {
				// Expects e.g.
				// {"transactionId":"t1","paymentType":"p","currencyType":"USD","currencyAmount":9.99};
				// any missing field throws JSONException.
				JSONObject jsonObject = new JSONObject((String) object);
				String refId = jsonObject.getString("transactionId");
				String channelId = jsonObject.getString("paymentType");
				String coinType = jsonObject.getString("currencyType");
				// The double is narrowed to float, so 9.99 becomes the nearest float value.
				float amount = (float) jsonObject.getDouble("currencyAmount");

				NpAnalysis.getInstance(mContext).AnalysisPayment(refId,
						channelId, coinType, amount);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, "invalid parameters: " + (String) object);
			}
			// Broadcast even when parsing failed and no analysis was sent.
			ApiCheckSendBroadcast.send((Activity) context, ApiCheckSendBroadcast.NUSDK_SUBMITPAYMENT, object);
		} else if (key.equalsIgnoreCase("submitEvent")) {
			// 用户事件信息
			Log.d(TAG, "Is here :: submit event info");
			String jsonEventInfo = (String) object;
			// Unlike the other submit keys, submitEvent sends no broadcast.
			NpAnalysis.getInstance(mContext).AnalysisEvent(jsonEventInfo);
		} else if (key.equalsIgnoreCase("showFloatView")) {
			Log.e(TAG, "setData ==> show npsdk floatview.");
		
			// The float view is posted through UserManagerImpl's Handler: the main thread's until
			// login binds it to the thread that logs in.
			new Thread() {
				public void run() {
					UserManagerImpl.mHandler.post(new Runnable() {
						@Override
						public void run() {
							NPSDKHelper.showFloatView((Activity) context);
						}
					});
				}
			}.start();
			
			
		} else if (key.equalsIgnoreCase("hideFloatView")) {
			Log.e(TAG, "setData ==> hide npsdk floatview");
			new Thread() {
				public void run() {
					UserManagerImpl.mHandler.post(new Runnable() {
						@Override
						public void run() {
							NPSDKHelper.hideFloatView((Activity) context);
						}
					});
				}
			}.start();
			
			
		} else if (key.equalsIgnoreCase("enterServer")) {
			Log.d(TAG, "Is here :: enterServer");
			// enterServer only broadcasts and makes no SDK call.
			ApiCheckSendBroadcast.send((Activity) context, ApiCheckSendBroadcast.NUSDK_ENTERSERVER, object);
		} else if (key.equalsIgnoreCase("createrole")) {
			Log.d(TAG, "Is here :: createrole");
			ApiCheckSendBroadcast.send((Activity) context, ApiCheckSendBroadcast.NUSDK_CREATEROLE, object);
			// The raw string is handed to the SDK unparsed.
			NPSDKHelper.setCreateGameRole((String)object);
		} else if (key.equalsIgnoreCase("levelup")) {
			Log.d(TAG, "Is here :: levelup");
			// The broadcast goes out before parsing, so it is sent even for invalid input.
			ApiCheckSendBroadcast.send((Activity) context, ApiCheckSendBroadcast.NUSDK_LEVELUP, object);

			try {
				JSONObject jsonObject = new JSONObject((String) object);
				// roleLevel must be a string holding an int; a non-numeric value is logged as
				// invalid, like bad JSON.
				int newRoleLevel = Integer.parseInt(jsonObject.getString("roleLevel"));
				NPSDKHelper.setUpdateRoleLevel(newRoleLevel);

			} catch (JSONException | NumberFormatException e) {
				e.printStackTrace();
				Log.e(TAG, "invalid parameters: " + (String) object);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.netease.nusdk.base.IExtend#getData(android.content.Context,
	 * java.lang.String, java.lang.Object) 参数：key：getData_info字段中的配置
	 */
	@Override
	public String getData(Context context, String key, Object object) {
		Log.e(TAG, "getData : get data with key = " + key
				+ " and value = " + (String) object);
		String result = "";

		// A null key returns an error text instead of throwing.
		if (key == null) {
			result = "Error: key is null";
			return result;
		}

		if (key.equalsIgnoreCase("isUserCenterExist")) {
			// Both capability keys report "YES" unconditionally.
			result = "YES";
		} else if (key.equalsIgnoreCase("isFloatWindowExist")) {
			result = "YES";
		} else if (key.equalsIgnoreCase("userAvatar")) {
			Log.e(TAG, "userAvatar = " + UserInfo.getAvatarUrl());
			result = UserInfo.getAvatarUrl();
		} else if (key.equalsIgnoreCase("userTicket")) {
			Log.e(TAG, "userTicket requested");
			result = UserInfo.getTicket();
		} else {
			// Unknown keys yield an error text, never null.
			result = "Error: unsupported key";
		}

		return result;
	}

}
