/*
 * Bridge between JavaScript in a web page and native account flows in the hosting Activity,
 * exposed through @JavascriptInterface methods. Each callback acts on the Activity given to the
 * constructor. It opens a URL, sends broadcasts whose action names end with the middle app id,
 * rewrites the static UserInfo and stored account records, or closes the Activity. getConfig is
 * the only method that returns data to the page: it answers according to a "key" field in a JSON
 * string, and for the two agreement keys it also opens a web page. The methods read and write
 * process-wide static flags in NPConst, IUtils and UserInfo.
 */
package com.netease.npsdk.sh.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.pay.NPPayCenter;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.login.bean.LoginSettings;
import com.netease.npsdk.sh.tool.AccountUtil;
import com.netease.npsdk.statistics.stub.StatisticsImpl;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.info.AcessInfo;
import com.netease.npsdk.usercenter.info.HistoryAccountsInfo;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.GuestAccountUtils;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BoltrendJSAPI {

    /**
     * Every callback uses this Activity to start intents, send broadcasts and finish; the
     * constructor sets it.
     */
    private Activity mActivity;

    public BoltrendJSAPI(Activity activity) {
        mActivity = activity;
    }


    @JavascriptInterface
    public void activateAccount(String url) {
        // The page-supplied URL opens through a generic VIEW intent, so the system picks the
        // handling app; if no app can handle it, startActivity throws ActivityNotFoundException
        // and finish is not reached.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        mActivity.startActivity(intent);
        mActivity.finish();
    }


    @JavascriptInterface
    public void resetPwdComplete(int code) {
        LogHelper.log("code++++++++++++" + LoginInfo.mType);
        // The ResetPwd broadcast, scoped by the middle app id suffix, goes out only while the
        // email-login click flag is off; the Activity closes in both cases.
        if (!NPConst.IS_CLICK_EMAIL_LOGIN) {
            Intent intent = new Intent();
            intent.setAction("ResetPwd_" + IUtils.getMiddleAppid());
            mActivity.sendBroadcast(intent);
        }
        mActivity.finish();
    }


    /**
     * 绑定重置存储的数据
     */
    @JavascriptInterface
    public void bindAccountComplete(String user_info) {

        LogHelper.log("user_info++++++++++++" + user_info);
        // Login state is cleared in the settings, in IUtils and in AccountUtil, and the
        // BindAccount broadcast is sent, before the cached user is rebuilt from user_info.
        LoginSettings.getInstance(mActivity).putLogin(false);
        Intent intent = new Intent();
        intent.setAction("BindAccount_" + IUtils.getMiddleAppid());
        mActivity.sendBroadcast(intent);
        IUtils.setLoginFlag(false);
        AccountUtil.setLoginFlag(mActivity, false);
        //重置缓存信息
        if (!TextUtils.isEmpty(user_info)) {
            try {
                JSONObject object = new JSONObject(user_info);
                if (object != null) {
                    // optString and optLong turn absent keys into an empty string or 0, so each
                    // UserInfo field is overwritten even when its key is missing from the JSON.
                    UserInfo.setUserName(object.optString("nickName"));
                    UserInfo.setUserId(object.optLong("userId"));
                    UserInfo.setAccount(object.optString("account"));
                    String type = object.optString("loginType");
                    // A loginType of "mobile" maps to 1 and any other non-empty value maps to 3;
                    // an empty or missing loginType keeps the previous type.
                    if (!TextUtils.isEmpty(type)) {
                        if (type.equals("mobile")) {//mobile --   email
                            UserInfo.setLoginType(1);
                        }else {
                            UserInfo.setLoginType(3);
                        }
                    }
                    try {
                        // The login is reported to statistics as {"userid": id}; a JSONException
                        // here is only printed, and the saving below still runs.
                        JSONObject logininfo = new JSONObject();
                        logininfo.put("userid",UserInfo.getUserId());

                        StatisticsImpl.instance.login(logininfo.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    SharedPreferences sp = mActivity.getSharedPreferences("AgreeUserProtocol",
                            Context.MODE_PRIVATE);
                    sp.getLong(String.valueOf(UserInfo.getUserId()), -1);

                    // Writes NPUserCenter's account list to history, blanks the recorded guest
                    // account and the guest token, then records the current account and login info
                    // and reloads the history accounts.
                    AccountUtil.updateHistoryAccount(mActivity, NPUserCenter.instance().accountList);

                    AccountUtil.recordGuestAccount(mActivity, "", "");
                    GuestAccountUtils.saveGuestToken(mActivity, "");
                    AccountUtil.recordAccount(mActivity, true);
                    AcessInfo.savaUserLoginInfo(mActivity, false);

                    HistoryAccountsInfo.setHistoryAccount(mActivity);

                }
            } catch (JSONException e) {
                // If user_info is malformed, the cache rewrite is skipped, but the ExitApp
                // broadcast and finish below still run.
                e.printStackTrace();
            }
        }

        // ExitApp is broadcast on every path, including an empty user_info, and the Activity then
        // closes.
        Intent intent_ext = new Intent();
        intent_ext.setAction("ExitApp");
        mActivity.sendBroadcast(intent_ext);
        mActivity.finish();
    }

    @JavascriptInterface
    public void realNameSubmit(int code) {
        LogHelper.log("code++++++++++++" + code);
        // Only code 1 counts as success; it shows the toast and sets UserInfo verified to 1.
        if (code == 1) {
            Toast.makeText(mActivity, ResourceUtils.getString(mActivity, "toastmsg_realname_success"), Toast.LENGTH_LONG).show();
        }
        // Inside the user center, success closes the page and any other code leaves it open.
        // Outside it, success sends the Pay broadcast and closes, while any other code reports
        // payFail(20, "Fail") to the pay listener and leaves the page open.
        if (NPConst.IS_USER_CENTER) {
            if (code == 1) {
                UserInfo.setVerified(1);
                mActivity.finish();
            }
        }else {
            if (code == 1) {
                UserInfo.setVerified(1);
                Intent intent = new Intent();
                intent.setAction("Pay");
                mActivity.sendBroadcast(intent);
                mActivity.finish();
            }else {
                NPPayCenter.instance().getPayListener().payFail(20,"Fail");
            }

        }

    }


    @JavascriptInterface
    public String getConfig(String configs) {
        LogHelper.log("configs++++" + configs);
        // key stays empty when configs is not valid JSON or has no "key" field, so the switch
        // falls to default and returns an empty string.
        String key = "";
        try {
            JSONObject jsonobject = new JSONObject(configs);
            key = jsonobject.optString("key");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String result = "";
        switch (key) {
            case "agreementUrl"://用户协议链接
                // Both agreement keys return their URL and also open it in NeWebViewActivity,
                // after setting the static IS_USER_CENTER and clearing IS_EMAIL_LOGIN.
                result = LoginInfo.mAgreeMentUrl;
                LogHelper.log("agreementUrl++++" + result);
                Intent intent = new Intent(mActivity, NeWebViewActivity.class);
                NPConst.IS_USER_CENTER = true;
                NPConst.IS_EMAIL_LOGIN = false;
                intent.putExtra("url", LoginInfo.mAgreeMentUrl);
                mActivity.startActivity(intent);
                break;
            case "privacyUrl":// 隐私协议链接
                result = LoginInfo.mPrivacyUrl;
                LogHelper.log("privacyUrl++++" + result);
                Intent intent_private = new Intent(mActivity, NeWebViewActivity.class);
                NPConst.IS_USER_CENTER = true;
                NPConst.IS_EMAIL_LOGIN = false;
                intent_private.putExtra("url", LoginInfo.mPrivacyUrl);
                mActivity.startActivity(intent_private);

                break;
            case "auth":// 登录token
                // When logged in, the result is a JSON string {"userId": ..., "ticket": ...}; when
                // not logged in, it stays empty.
                if (IUtils.getLoginFlag()) {
                    try {
                        JSONObject object = new JSONObject();
                        object.put("userId", UserInfo.getUserId());
                        object.put("ticket", UserInfo.getTicket());
                        result = object.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case "areaCode":// 手机区划码
                result = LoginInfo.mAreaCode;
                break;
            case "lang":// 语言
                result = NPConst.LANG;
                break;
            case "account":// 用户标识
                LogHelper.log("getLoginFlag++++++" + IUtils.getLoginFlag());
                LogHelper.log("getAccount++++++" + UserInfo.getAccount());
                // The account is returned only when logged in with a login type other than 5 or 7;
                // otherwise the page gets an empty string.
                if (UserInfo.getLoginType() != 5 &&
                        UserInfo.getLoginType() != 7) {
                    if(IUtils.getLoginFlag()){
                        result = UserInfo.getAccount();
                    }

                }
                break;
            default:

        }

        return result;
    }

}
