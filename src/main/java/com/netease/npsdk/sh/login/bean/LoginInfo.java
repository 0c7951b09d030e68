/*
 * Fetches the login configuration from the server and spreads the reply across static fields that
 * the rest of the SDK reads. Both initLoginConfig overloads send the same request with an empty
 * string body. They then parse the reply in one fixed order: header, flags, login-type list,
 * pay-type list, agreement and UI settings, and finally readPrivacyAndNotice for the trailing
 * privacy, announcement, prompt and area-code fields. All state is shared statics, so each
 * successful reply overwrites the last one, while a failed reply leaves earlier values untouched.
 * NPConst.INIT_SUCCESS ends true only when the reply lists at least one login type.
 */
package com.netease.npsdk.sh.login.bean;

import android.content.Context;
import android.text.TextUtils;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.helper.NPSDKHelper;
import com.netease.npsdk.pay.channel.WXfg;
import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.sh.login.callback.NeInitCallBack;
import com.netease.npsdk.utils.ComReq;
import com.netease.npsdk.utils.IHttpListener;
import com.netease.npsdk.utils.IPR;
import com.netease.npsdk.utils.IPW;
import com.netease.npsdk.utils.LogHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holder for the latest parsed configuration; every field is public and static, so any caller sees
 * whatever the most recent successful reply wrote.
 */
public class LoginInfo {
    /**
     * Rebuilt on each successful reply: cleared, then filled with one entry per record in reply
     * order.
     */
    public static List<LoginType> mListLoginTypes = new ArrayList<>();
    public static List<PayType> mListPayTypes = new ArrayList<>();
    public static String mAgreeMentUrl;
    /**
     * Taken from the reply as an unsigned 64-bit value and stored without conversion.
     */
    public static long mAgreeMentVersion;
    public static int mType; //0：游戏帐号只能绑一个渠道  1： 绑定多个渠道
    /**
     * Both flags are kept as the raw 64-bit values from the reply, not turned into booleans.
     */
    public static long isWestern;
    public static long isRealNameAuth;
    public static int mRegion = 0; //0:国内  1：海外
    public static int mFloatView = 0;
    public static String mDownloadUrl; //奇游盒子下载地址
    public static String mPrompt; //提示文案
    /**
     * Keeps -1 until a successful reply arrives; after that it holds an unsigned byte, 0 to 255.
     */
    public static int mPayStatus = -1;
    public static int mAnnouncementType = 0; //公告类型
    /**
     * Keeps -1 only until a notice JSON parses; optInt returns 0 for a missing "version", so a
     * notice without that key sets it to 0.
     */
    public static int mAnnouncementVersion = -1; //公告版本号
    public static String mAnnouncementUrl = ""; //公告弹窗url

    public static String mPrivacyUrl = ""; //隐私政策弹窗url
    public static long mPrivacyVersion = -1; //隐私政策弹窗版本号

    public static int mHavePass = 0; //是否有设置密码 0: 无   1:有

    /**
     * Changed only when the login-prompt JSON is non-empty and parses; a missing "interval" key
     * gives 0.
     */
    public static int mInterval = -1; //登录提示间隔

    /**
     * Overwritten by whatever string the reply carries at its very end, even an empty one.
     */
    public static String mAreaCode = "86"; //UI层用来判断是国内还是海外的

    /**
     * Only static members are used, so no instances are created.
     */
    private LoginInfo() {
    }

    /**
     * Variant without a callback: callers learn the outcome only through NPConst.INIT_SUCCESS and
     * the static fields.
     */
    public static void initLoginConfig(Context context) {
        IPW writer = new IPW();
        // The request body is a single empty length-prefixed string.
        writer.writeUTF8WithULEB128Length("");
        ComReq comReq = new ComReq();
        comReq.request(context, 1, false, writer, NPSdkProtocol.LOGIN_CONFIG_REQ, NPSdkProtocol.LOGIN_CONFIG_RESP, new IHttpListener() {
            @Override
            public void response(boolean result, IPR packetReader, String notes) {
                LogHelper.log("initWxConfig: response result = " + result);
                if (result) {
                    // The leading byte and string are read and thrown away only to move the reader
                    // past them. Each read consumes the next field, so adding, removing or
                    // reordering any read shifts every later value.
                    packetReader.readU8();
                    packetReader.readUTF8AsStringWithULEB128Length();
                    isWestern = packetReader.readU64();
                    isRealNameAuth = packetReader.readU64();
                    // An unsigned 16-bit count, so the list can hold 0 to 65535 entries.
                    int loginTypeCount = packetReader.readU16(); //登录方式

                    // Cleared only on success, so a failed request keeps the previous list.
                    mListLoginTypes.clear();

                    for (int i = 0; i < loginTypeCount; i++) {
                        LoginType loginType = new LoginType();
                        loginType.setType(packetReader.readI32());
                        loginType.setName(packetReader.readUTF8AsStringWithULEB128Length());
                        loginType.setIcon(packetReader.readUTF8AsStringWithULEB128Length());
                        String param = packetReader.readUTF8AsStringWithULEB128Length();
                        // An entry with an empty param is still added, just without JSON. If
                        // parsing throws, setParam and the switch are skipped, the trace is
                        // printed and the entry is still added.
                        if (!TextUtils.isEmpty(param)) {
                            try {
                                JSONObject obj = new JSONObject(param);
                                loginType.setParam(obj);
                                switch (loginType.getType()) {
                                    // Type 7 copies its keys into the WXfg statics. optString
                                    // returns "" for a missing key, so a partial object blanks the
                                    // fields it lacks.
                                    case 7:
                                        WXfg.APPID = obj.optString("appId");
                                        WXfg.APP_SECRET = obj.optString("appSecret");
                                        WXfg.MCHID = obj.optString("mchId");
                                        WXfg.APIKEY = obj.optString("apiKey");
                                        WXfg.NOTIFY_URL = obj.optString("callbackUrl");
                                        LogHelper.log("appid+++++++++++++"+WXfg.APPID);
                                        break;
                                    default:
                                        break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        mListLoginTypes.add(loginType);
                    }

                    // Cleared only after the whole login list has been read, because the pay
                    // records follow it in the reply.
                    mListPayTypes.clear();
                    int payTypeCount = packetReader.readU16(); //支付方式
                    LogHelper.log("size+++++++++"+payTypeCount);
                    for (int j = 0; j < payTypeCount; j++) {
                        PayType payType = new PayType();
                        payType.setType(packetReader.readI32());
                        payType.setName(packetReader.readUTF8AsStringWithULEB128Length());
                        payType.setIcon(packetReader.readUTF8AsStringWithULEB128Length());
                        String param = packetReader.readUTF8AsStringWithULEB128Length();
                        if (!TextUtils.isEmpty(param)) {
                            try {
                                JSONObject obj = new JSONObject(param);
                                payType.setParam(obj);
                                switch (payType.getType()) {
                                    // Type 5 writes the same WXfg fields as login type 7. The pay
                                    // list is parsed afterwards, so when both carry params the pay
                                    // values are the ones left.
                                    case 5:
                                        WXfg.APPID = obj.optString("appId");
                                        WXfg.APP_SECRET = obj.optString("appSecret");
                                        WXfg.MCHID = obj.optString("mchId");
                                        WXfg.APIKEY = obj.optString("apiKey");
                                        WXfg.NOTIFY_URL = obj.optString("callbackUrl");

                                        break;
                                    default:
                                        break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        mListPayTypes.add(payType);
                        LogHelper.log("init type+++++++++"+payType.getName());
                    }

                    // Fields after the two lists, read in reply order.
                    mAgreeMentVersion = packetReader.readU64();
                    mAgreeMentUrl = packetReader.readUTF8AsStringWithULEB128Length();
                    mType = packetReader.readU16();
                    // A 16-bit field that is read and discarded so the reads after it stay
                    // aligned.
                    packetReader.readU16();
                    // Read as a signed byte, so the value is -128 to 127.
                    mFloatView = packetReader.readI8();
                    LogHelper.log("mFloatView+++++++++"+mFloatView);
                    mPayStatus = packetReader.readU8();
                    mDownloadUrl = packetReader.readUTF8AsStringWithULEB128Length();
                    mPrompt = packetReader.readUTF8AsStringWithULEB128Length();
                    LogHelper.log("mPayStatus+++++++++"+mPayStatus);
                    LogHelper.log("mDownloadUrl+++++++++"+mDownloadUrl);
                    LogHelper.log("mPrompt+++++++++"+mPrompt);
                    // Must run after mPrompt, since it reads the fields that follow it in the
                    // reply.
                    readPrivacyAndNotice(packetReader);
                    // Success depends only on the login list; an empty pay list still counts as
                    // initialised.
                    if (mListLoginTypes.size() != 0) {
                        NPConst.INIT_SUCCESS = true;
                    } else {
                        NPConst.INIT_SUCCESS = false;
                    }

                }else {
                    // Transport or server failure: only the flag changes, and all other statics
                    // keep their earlier values.
                    NPConst.INIT_SUCCESS = false;
                }
            }
        });
    }

    /**
     * Same request and parse as the overload above, but the outcome is also reported through
     * initCallBack. initCallBack is called on every path without a null check, so it must not be
     * null.
     */
    public static void initLoginConfig(Context context, NeInitCallBack initCallBack) {
        IPW writer = new IPW();
        writer.writeUTF8WithULEB128Length("");
        ComReq comReq = new ComReq();
        comReq.request(context, 1, false, writer, NPSdkProtocol.LOGIN_CONFIG_REQ, NPSdkProtocol.LOGIN_CONFIG_RESP, new IHttpListener() {
            @Override
            public void response(boolean result, IPR packetReader, String notes) {
                // The parse below mirrors the first overload step for step; a change to the reply
                // layout has to be made in both.
                LogHelper.log("initWxConfig: response result1 = " + result);
                if (result) {
                    packetReader.readU8();
                    packetReader.readUTF8AsStringWithULEB128Length();
                    isWestern = packetReader.readU64();
                    isRealNameAuth = packetReader.readU64();
                    int loginTypeCount = packetReader.readU16(); //登录方式

                    mListLoginTypes.clear();

                    for (int i = 0; i < loginTypeCount; i++) {
                        LoginType loginType = new LoginType();
                        loginType.setType(packetReader.readI32());
                        loginType.setName(packetReader.readUTF8AsStringWithULEB128Length());
                        loginType.setIcon(packetReader.readUTF8AsStringWithULEB128Length());
                        String param = packetReader.readUTF8AsStringWithULEB128Length();
                        if (!TextUtils.isEmpty(param)) {
                            try {
                                JSONObject obj = new JSONObject(param);
                                loginType.setParam(obj);
                                switch (loginType.getType()) {
                                    case 7:
                                        WXfg.APPID = obj.optString("appId");
                                        WXfg.APP_SECRET = obj.optString("appSecret");
                                        WXfg.MCHID = obj.optString("mchId");
                                        WXfg.APIKEY = obj.optString("apiKey");
                                        WXfg.NOTIFY_URL = obj.optString("callbackUrl");
                                        LogHelper.log("appid+++++++++++++"+WXfg.APPID);
                                        break;
                                    default:
                                        break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        mListLoginTypes.add(loginType);
                    }

                    mListPayTypes.clear();
                    int payTypeCount = packetReader.readU16(); //支付方式
                    LogHelper.log("size+++++++++"+payTypeCount);
                    for (int j = 0; j < payTypeCount; j++) {
                        PayType payType = new PayType();
                        payType.setType(packetReader.readI32());
                        payType.setName(packetReader.readUTF8AsStringWithULEB128Length());
                        payType.setIcon(packetReader.readUTF8AsStringWithULEB128Length());
                        String param = packetReader.readUTF8AsStringWithULEB128Length();
                        if (!TextUtils.isEmpty(param)) {
                            try {
                                JSONObject obj = new JSONObject(param);
                                payType.setParam(obj);
                                switch (payType.getType()) {
                                    case 5:
                                        WXfg.APPID = obj.optString("appId");
                                        WXfg.APP_SECRET = obj.optString("appSecret");
                                        WXfg.MCHID = obj.optString("mchId");
                                        WXfg.APIKEY = obj.optString("apiKey");
                                        WXfg.NOTIFY_URL = obj.optString("callbackUrl");

                                        break;
                                    default:
                                        break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        mListPayTypes.add(payType);
                        LogHelper.log("init type+++++++++"+payType.getName());
                    }

                    mAgreeMentVersion = packetReader.readU64();
                    mAgreeMentUrl = packetReader.readUTF8AsStringWithULEB128Length();
                    mType = packetReader.readU16();
                    // Discarded field, read only to keep mFloatView and the later reads aligned.
                    packetReader.readU16();
                    mFloatView = packetReader.readI8();
                    mPayStatus = packetReader.readU8();
                    mDownloadUrl = packetReader.readUTF8AsStringWithULEB128Length();
                    mPrompt = packetReader.readUTF8AsStringWithULEB128Length();
                    LogHelper.log("mPayStatus+++++++++"+mPayStatus);
                    LogHelper.log("mAgreeMentUrl+++++++++"+mAgreeMentUrl);
                    LogHelper.log("mPrompt+++++++++"+mPrompt);
                    // Reads the trailing fields, so it stays after mPrompt.
                    readPrivacyAndNotice(packetReader);
                    if (mListLoginTypes.size() != 0) {
                        NPConst.INIT_SUCCESS = true;
                        // The flag is set before the callback, so code run from onInitSuccess
                        // already sees INIT_SUCCESS as true.
                        initCallBack.onInitSuccess();
                    } else {
                        NPConst.INIT_SUCCESS = false;
                        // An empty login list is treated as failure: the callback gets an empty
                        // message and, if a loginListener is registered, it receives "init_fail".
                        initCallBack.onInitFail("");
                        if (NPSDKHelper.loginListener != null) {
                            NPSDKHelper.loginListener.loginFail("init_fail");
                        }
                    }

                }else {
                    // Failure of the request itself takes the same two notifications as an empty
                    // login list, and here the flag is cleared after them.
                    initCallBack.onInitFail("");
                    if (NPSDKHelper.loginListener != null) {
                        NPSDKHelper.loginListener.loginFail("init_fail");
                    }
                    NPConst.INIT_SUCCESS = false;
                }
            }
        });
    }

    /** The part of the config reply after the prompt: privacy page, announcement, guest-prompt interval, area code. */
    private static void readPrivacyAndNotice(IPR packetReader) {
        // Reads the tail of the config reply, starting with the privacy URL and then its unsigned
        // 64-bit version.
        mPrivacyUrl = packetReader.readUTF8AsStringWithULEB128Length();
        mPrivacyVersion = packetReader.readU64();
        LogHelper.log("mPrivacyUrl+++++++++"+mPrivacyUrl);
        String notice = packetReader.readUTF8AsStringWithULEB128Length(); //公告配置
        LogHelper.log("notice+++++++++"+notice);
        // An empty notice string leaves all three announcement fields at their earlier values.
        if (!TextUtils.isEmpty(notice)) {
            try {
                JSONObject obj = new JSONObject(notice);
                // optInt and optString fall back to 0 and "", so {"url":"u"} yields type 0,
                // version 0 and url "u".
                mAnnouncementType = obj.optInt("type");
                mAnnouncementVersion = obj.optInt("version");
                mAnnouncementUrl = obj.optString("url");
            } catch (JSONException e) {
                // A malformed notice leaves the announcement fields unchanged, but the reads below
                // still run because the string was already consumed.
                e.printStackTrace();
            }
        }
        // The login-prompt string is read even when it is empty, which keeps the area code that
        // follows it aligned.
        String loginPrompt = packetReader.readUTF8AsStringWithULEB128Length();
        LogHelper.log("loginPrompt+++++++++"+loginPrompt);
        if (!TextUtils.isEmpty(loginPrompt)) {
            try {
                mInterval = new JSONObject(loginPrompt).optInt("interval");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        LogHelper.log("mInterval+++++++++"+mInterval);
        LogHelper.log("mAnnouncementType+++++++++"+mAnnouncementType);
        LogHelper.log("mAnnouncementVersion+++++++++"+mAnnouncementVersion);
        LogHelper.log("mAnnouncementUrl+++++++++"+mAnnouncementUrl);
        // The last field of the reply; any field added to the protocol after it would need its
        // read placed below this line.
        mAreaCode = packetReader.readUTF8AsStringWithULEB128Length();
        LogHelper.log("mAreaCode+++++++++"+mAreaCode);
    }
}
