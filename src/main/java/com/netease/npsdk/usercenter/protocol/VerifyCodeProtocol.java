/*
 * Wraps two verification-code requests behind one shared instance: getVerifyCode asks the server
 * to send a code for an account, and checkVerifyCode submits a code with a password. Both pass a
 * request to ComReq and report back through NPInfoListener.onCallBack with a numeric code and a
 * string. The codes are 0 for success, 10 for a network error, 13 when getting a code fails and 14
 * when checking a code fails. getVerifyCode reads its reply field by field, while checkVerifyCode
 * decodes it with ProtocolParser into a CheckVerifyCodeChunk.
 */
package com.netease.npsdk.usercenter.protocol;

import android.app.Activity;

import com.netease.npsdk.helper.NPInfoListener;
import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.protocol.ProtocolData;
import com.netease.npsdk.protocol.ProtocolParser;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.usercenter.chunk.CheckVerifyCodeChunk;
import com.netease.npsdk.usercenter.chunk.CheckVerifyCodeChunkBuilder;
import com.netease.npsdk.usercenter.chunk.CheckVerifyCodeChunkParser;
import com.netease.npsdk.usercenter.widget.LoadingDialog;
import com.netease.npsdk.utils.ComReq;
import com.netease.npsdk.utils.IHttpListener;
import com.netease.npsdk.utils.IPR;
import com.netease.npsdk.utils.IPW;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

import java.net.ProtocolException;

public class VerifyCodeProtocol {

    private static VerifyCodeProtocol instance;

    /**
     * The object is created on the first call and then reused; it holds no other state, so all
     * callers share it.
     */
    public static VerifyCodeProtocol instance() {
        if (instance == null) {
            instance = new VerifyCodeProtocol();
        }
        return instance;
    }

    /**
     * 获取验证码
     *
     * @param activity
     * @param type     验证码类型
     * @param account  账号
     */
    public void getVerifyCode(final Activity activity, int type, String account, final NPInfoListener infoListener) {
        // The dialog stays up until the reply arrives, and the callback dismisses it first so it
        // closes on every outcome.
        final LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();
        final IPW w = new IPW();
        w.writeU8(type);
        w.writeUTF8WithULEB128Length(account);

        ComReq cq = new ComReq();
        cq.request(activity, 1, false, w,
                NPSdkProtocol.GET_VERIFY_CODE_REQ,
                NPSdkProtocol.GET_VERIFY_CODE_RESP,
                new IHttpListener() {
                    @Override
                    public void response(boolean result, IPR r, String notes) {
                        loadingDialog.dismiss();
                        int checkResult = 0;
                        String msg = "";
                        int intervalTime = 0;

                        LogHelper.log("getVerifyCode: result=" + result);
                        // This result is discarded; the message for a failure is read from the
                        // response, or is this text when the request fails without a network error.
                        ResourceUtils.getString(activity, "toastmsg_getcaptcha_error");

                        if (result) {
                            // The reads must match the reply order: u8 result, length-prefixed
                            // message, u8 interval, u8 password flag. Because the interval is a
                            // u8, it ranges from 0 to 255.
                            checkResult = r.readU8();               // u8 result
                            msg = r.readUTF8AsStringWithULEB128Length();
                            intervalTime = r.readU8();              // 重新获取验证码的时间间隔
                            // This shared flag in LoginInfo is written from every decoded reply,
                            // whatever its result code.
                            LoginInfo.mHavePass = r.readU8();       // 是否有密码

                            LogHelper.log("getVerifyCode response: #checkResult=" + checkResult + " #msg=" + msg + " #intervalTime=" + intervalTime + " #mHavePass=" + LoginInfo.mHavePass);
                            if (checkResult == 0) {
                                // On success the interval is passed as text, so an interval of 60
                                // reaches the listener as "60".
                                infoListener.onCallBack(0, intervalTime + "");   // 成功
                                return;
                            }
                            infoListener.onCallBack(13, msg);
                        }

                        // When the request fails, the listener gets code 10 with the network error
                        // text if notes is networkerror, and otherwise code 13 with the local
                        // captcha error text.
                        if (notes != null && notes.equals("networkerror")) {
                            infoListener.onCallBack(10, ResourceUtils.getString(activity, "toastmsg_network_error"));   // 网络错误
                        } else if (!result) {
                            infoListener.onCallBack(13, ResourceUtils.getString(activity, "toastmsg_getcaptcha_error"));
                        }
                    }
                });
    }

    /**
     * 校验验证码
     *
     * @param type    校验类型
     * @param account 账号
     * @param code    验证码
     * @param passwd  密码
     */
    public void checkVerifyCode(final Activity activity, int type, String account, String code, String passwd, final NPInfoListener infoListener) {

        CheckVerifyCodeChunkBuilder checkCodeChunkBuilder = new CheckVerifyCodeChunkBuilder(type, account, code, passwd);

        // The second argument to ComReq.request is 1, or 2 whenever IUtils.getLoginFlag() returns
        // true.
        int chunkType = 1;
        if (IUtils.getLoginFlag()) {
            chunkType = 2;
        }

        ComReq cq = new ComReq();
        cq.request(activity, chunkType, true, checkCodeChunkBuilder,
                NPSdkProtocol.CHECK_VERIFY_CODE_REQ,
                NPSdkProtocol.CHECK_VERIFY_CODE_RESP,
                new IHttpListener() {
                    @Override
                    public void response(boolean result, IPR r, String notes) {
                        LogHelper.log("checkVerifyCode: #response=" + result);
                        String errMsg = "";
                        if (result) {
                            ProtocolParser parser = new ProtocolParser();
                            CheckVerifyCodeChunkParser checkCodeChunkParser = new CheckVerifyCodeChunkParser();
                            // Only the parser for CHECK_VERIFY_CODE_RESP is registered, and the
                            // chunk is fetched back under the same key after parsing the whole
                            // reply byte array.
                            parser.addChunkParser(NPSdkProtocol.CHECK_VERIFY_CODE_RESP, checkCodeChunkParser);
                            try {
                                ProtocolData protocolData = parser.parse(r.byteArray());
                                CheckVerifyCodeChunk checkCodeChunk = (CheckVerifyCodeChunk) protocolData.get(NPSdkProtocol.CHECK_VERIFY_CODE_RESP);
                                if (checkCodeChunk != null) {
                                    errMsg = checkCodeChunk.errorMsg;
                                    LogHelper.log("checkVerifyCode: #result=" + checkCodeChunk.result + " #msg=" + checkCodeChunk.errorMsg);

                                    // A result of 0 passes. A nonzero result keeps the server's
                                    // errorMsg and falls through to code 14.
                                    if (checkCodeChunk.result == 0) {
                                        // 验证码验证通过。
                                        infoListener.onCallBack(0, errMsg);
                                        return;
                                    }
                                }
                            } catch (ProtocolException e) {
                                e.printStackTrace();
                            }
                            // Code 14 also covers a missing chunk or a ProtocolException; in those
                            // cases errMsg is still the empty string.
                            infoListener.onCallBack(14, errMsg);   // 数据错误
                        } else if (notes != null && notes.equals("networkerror")) {
                            infoListener.onCallBack(10, ResourceUtils.getString(activity, "toastmsg_network_error"));   // 网络错误
                        } else {
                            infoListener.onCallBack(14, errMsg);   // 数据错误
                        }
                    }
                });
    }
}
