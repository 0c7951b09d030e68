/*
 * Sends a real-name registration request with a name, ID number and mobile number, and reports the
 * outcome. The constructor encodes the three strings and sends the request at once, so creating an
 * instance is the call itself. The network callback reads the reply and posts REG_SUCCESS,
 * REG_ERROR or NETWORK_ERROR to mHandler. mHandler then updates UserInfo's real-name flag, shows a
 * toast on failure and notifies the listener if one was given.
 */
package com.netease.npsdk.usercenter.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.usercenter.NPRealNameRegListener;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.ComReq;
import com.netease.npsdk.utils.IHttpListener;
import com.netease.npsdk.utils.IPR;
import com.netease.npsdk.utils.IPW;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

public class RealNameRegProtocol {
    /**
     * 注册成功
     */
    public static final int REG_SUCCESS = 0;
    /**
     * 注册失败
     */
    public static final int REG_ERROR = 1;
    /**
     * 网络错误
     */
    public static final int NETWORK_ERROR = 2;

    private Context mContext;
    private NPRealNameRegListener rnrListener = null;

    /**
     * mHandler is set by a field initializer, so it exists before this body runs and before any
     * reply can arrive. Each string is written as UTF-8 prefixed by its ULEB128 length, in the
     * order name, ID number, mobile number.
     */
    public RealNameRegProtocol(Context context, String name, String IDNum, String mobileNum, NPRealNameRegListener listener) {
        this.mContext = context;
        this.rnrListener = listener;

        final IPW w = new IPW();
        w.writeUTF8WithULEB128Length(name);
        w.writeUTF8WithULEB128Length(IDNum);
        w.writeUTF8WithULEB128Length(mobileNum);

        ComReq cq = new ComReq();
        cq.request(context, 2, false, w,
                NPSdkProtocol.REAL_NAME_REG_REQ,
                NPSdkProtocol.REAL_NAME_REG_RESP,
                new IHttpListener() {
                    @Override
                    public void response(boolean result, IPR r, String notes) {
                        LogHelper.log("RealNameReg result = " + result);
                        String errMsg = "";
                        if (result) {
                            // Reads must follow the reply layout: a u16 result code, a u8 block
                            // value, then a length-prefixed message. Only code 0 counts as
                            // success.
                            int regResult = r.readU16();
                            int block = r.readU8();
                            errMsg = r.readUTF8AsStringWithULEB128Length();
                            LogHelper.log("RealNameReg #regResult = " + regResult + " #errMsg=" + errMsg);
                            if (regResult == 0) { //成功
                                // block travels as an Integer in msg.obj; the handler casts it
                                // back and passes it to the listener as text, so a block of 1
                                // arrives as "1".
                                sendMessage(REG_SUCCESS, block);
                                return;
                            }
                        }
                        // Reached when the request failed or the code was nonzero. A failed
                        // request without the networkerror note leaves errMsg empty, and the
                        // handler replaces that with the toastmsg_realname_fail text.
                        if (notes != null && notes.equals("networkerror")) {
                            sendMessage(NETWORK_ERROR, ResourceUtils.getString(mContext, "toastmsg_network_error"));
                        } else {
                            sendMessage(REG_ERROR, errMsg);
                        }

                    }
                });
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the object, so message
     * handling, toasts and listener calls run on that thread, after the callback has returned.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REG_SUCCESS:
                    UserInfo.setVerified(UserInfo.REAL_NAME_SUCCESS);
                    if (rnrListener != null) {
                        int result = (int) msg.obj;
                        rnrListener.realNameRegSuccess(result + "");
                    }
                    break;
                case REG_ERROR:
                    UserInfo.setVerified(UserInfo.REAL_NAME_FAIL);
                    String errMsg = String.valueOf(msg.obj);
                    if (errMsg == null || errMsg.isEmpty()) {
                        errMsg = ResourceUtils.getString(mContext, "toastmsg_realname_fail");
                    }
                    Toast.makeText(mContext, errMsg, Toast.LENGTH_LONG).show();
                    if (rnrListener != null) {
                        rnrListener.realNameRegFail("FAIL");
                    }
                    break;
                case NETWORK_ERROR:
                    UserInfo.setVerified(UserInfo.REAL_NAME_FAIL);
                    String errMsgNetWorkError = ResourceUtils.getString(mContext, "toastmsg_network_error");
                    Toast.makeText(mContext, errMsgNetWorkError, Toast.LENGTH_LONG).show();
                    if (rnrListener != null) {
                        rnrListener.realNameRegFail("FAIL");
                    }
                    break;
            }
        }
    };

    private void sendMessage(int what, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }

}
