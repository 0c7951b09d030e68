/*
 * Logs a user in by sending a login request built from an account, credential and login type, then
 * reads the binary reply into the static `UserInfo` fields. On success, `showLoginSuccess` saves
 * the account locally and runs a chain of checks: agreement and privacy versions, real-name
 * status, announcement rules and a guest login prompt. That chain either shows exactly one dialog
 * fragment or reports success to the login listener. A request failure or a server rejection
 * broadcasts `CLOSE_WX` and calls `loginFail`. `onLogin` stores the context in the shared
 * singleton, and `showLoginSuccess` reuses it, so it only works after `onLogin` has been called
 * with an `Activity`.
 */
package com.netease.npsdk.utils;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.sh.login.NeAnnouncementFragment;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.protocol.NeLoginPromptFragment;
import com.netease.npsdk.sh.protocol.NeRealNameAuthFragment;
import com.netease.npsdk.sh.protocol.NeUserProtocolSureFragment;
import com.netease.npsdk.sh.tool.AccountUtil;
import com.netease.npsdk.sh.tool.ToastUtils;
import com.netease.npsdk.sh.tool.ToolUtils;
import com.netease.npsdk.statistics.stub.StatisticsImpl;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.NPUserInfo;
import com.netease.npsdk.usercenter.chunk.BoltrendLoginChunkBuilder;
import com.netease.npsdk.usercenter.info.AcessInfo;
import com.netease.npsdk.usercenter.info.HistoryAccountsInfo;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.usercenter.widget.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class BoltrendLoginUtils {

    /**
     * Overwritten by every `onLogin` call and read later by the response callback and
     * `showLoginSuccess`. It is cast to `Activity` throughout, so it must be one.
     */
    private Context mContext;
    /**
     * Volatile so a thread that sees a non-null reference in `getInstance` also sees a fully
     * constructed object.
     */
    public static volatile BoltrendLoginUtils sLoginUtils;

    private BoltrendLoginUtils() {
    }

    /**
     * Double-checked locking: the lock is only taken while the instance is still null, and the
     * second null check stops two racing threads from each creating one.
     */
    public static BoltrendLoginUtils getInstance() {
        if (sLoginUtils == null) {
            synchronized (BoltrendLoginUtils.class) {
                if (sLoginUtils == null) {
                    sLoginUtils = new BoltrendLoginUtils();
                }
            }
        }
        return sLoginUtils;
    }

    public void onLogin(Context context, String account, String credential,int type) {
        mContext=context;
        // Returns without a request only when both values are empty and the type is not 5. If only
        // one is empty the request still goes out; type 5 always proceeds, even with both empty.
        if (type != 5 && TextUtils.isEmpty(account) && TextUtils.isEmpty(credential)) {
            return;
        }
        // The dialog stays up until the response callback, which dismisses it first on every
        // outcome.
        final LoadingDialog loadingDialog = new LoadingDialog((Activity) context);
        loadingDialog.show();
        LogHelper.log("account++++++++++" + account);
        LogHelper.log("credential++++++++++" + (TextUtils.isEmpty(credential) ? "" : "***"));

        String accountStr = account;
        String credentialStr = credential;
        // For non-type-5 logins every space is removed, e.g. " user 01 " becomes "user01". Type 5
        // values are sent unchanged.
        if (type != 5) {
            accountStr = account.replaceAll(" ", "");
            credentialStr = credential.replaceAll(" ", "");
        }
        BoltrendLoginChunkBuilder chunk = new BoltrendLoginChunkBuilder(accountStr, credentialStr, type);
        ComReq cq = new ComReq();
        cq.request(mContext, 1, false, chunk, NPSdkProtocol.LOGIN_REQ, NPSdkProtocol.LOGIN_RESP, new IHttpListener() {
            @Override
            public void response(boolean result, IPR reader, String hint) {
                LogHelper.log("result++++++++" + result);
                loadingDialog.dismiss();
                if (result) {
                    // The reader is sequential, so the status code and message must be read first
                    // and the success fields below in exactly this order.
                    int result_code = reader.readU16();
                    String msg = reader.readUTF8AsStringWithULEB128Length();
                    if (result_code == 0) {
                        LogHelper.log("deleteAccount++++++++");
                        // The fields read are user name, 64-bit user id, session id, 64-bit
                        // expiry, 16-bit verified status, ticket, account and avatar URL. The
                        // login time comes from the local clock, not the reply.
                        UserInfo.setLoginType(type);
                        UserInfo.setUserName(reader.readUTF8AsStringWithULEB128Length());
                        UserInfo.setUserId(reader.readU64());
                        UserInfo.setSessionId(reader.readUTF8AsStringWithULEB128Length());
                        UserInfo.setExpireAt(reader.readU64());
                        UserInfo.setVerified(reader.readU16());
                        UserInfo.setLoginTime(System.currentTimeMillis());
                        UserInfo.setTicket(reader.readUTF8AsStringWithULEB128Length());
                        UserInfo.setAccount(reader.readUTF8AsStringWithULEB128Length());
                        UserInfo.setAvatarUrl(reader.readUTF8AsStringWithULEB128Length());

                        LogHelper.log("BoltrendLoginUtils: username = " + UserInfo.getUserName());
                        LogHelper.log("BoltrendLoginUtils: account = " + UserInfo.getAccount());
                        LogHelper.log("BoltrendLoginUtils: ticket = " + (TextUtils.isEmpty(UserInfo.getTicket()) ? "" : "***"));
                        // Only type 5 records the id and session as a guest account and also
                        // writes them to the guest file as "userId,sessionId", e.g. "12345,abc".
                        if (type == 5) {
                            AccountUtil.recordGuestAccount(context, String.valueOf(UserInfo.getUserId()), UserInfo.getSessionId());
                            GuestAccountUtils.saveGuestToken(context, String.valueOf(UserInfo.getUserId()) + "," + UserInfo.getSessionId());
                        }
                        // Upload runs before `showLoginSuccess`, which may end the flow on a
                        // dialog instead of reporting success.
                        ToolUtils.upLoadInfo(mContext);
                        showLoginSuccess();
                    } else {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.setAction("CLOSE_WX");
                        mContext.sendBroadcast(intent);
                        NPUserCenter.instance().getLoginListener().loginFail(msg);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setAction("CLOSE_WX");
                    mContext.sendBroadcast(intent);
                    NPUserCenter.instance().getLoginListener().loginFail(ResourceUtils.getString(context, "toastmsg_network_error"));
                    Toast.makeText(context, ResourceUtils.getString(context, "toastmsg_network_error"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Runs only after `onLogin` has filled `UserInfo` and set `mContext`. It always records
     * statistics and login history, then picks one outcome: a dialog fragment or a direct
     * `loginSuccess` call.
     */
    private void showLoginSuccess() {
        try {
            // Sends {"userid":<id>} to statistics; a `JSONException` is only printed and does not
            // stop the login.
            JSONObject logininfo = new JSONObject();
            logininfo.put("userid", UserInfo.getUserId());
            StatisticsImpl.instance.login(logininfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SharedPreferences sp = mContext.getSharedPreferences("AgreeUserProtocol", Context.MODE_PRIVATE);
        // Stored per user id; a user with no stored value reads -1, so the agreement screen
        // appears unless the current version is also -1.
        long lastProtocolVersion = sp.getLong(String.valueOf(UserInfo.getUserId()), -1);
        //保存登录历史，用作下次读取本地账号列表
        AccountUtil.updateHistoryAccount(mContext, NPUserCenter.instance().accountList);
        // History and login info are saved before any branching, so every outcome below, dialog or
        // success, has them persisted.
        AccountUtil.recordAccount(mContext, true);
        AcessInfo.savaUserLoginInfo(mContext, false);
        HistoryAccountsInfo.setHistoryAccount(mContext);
        // Built once here but handed to the listener only on the branches that call `loginSuccess`
        // directly.
        NPUserInfo userinfo = new NPUserInfo(UserInfo.getUserId(), UserInfo.getUserName(), UserInfo.getSessionId(),UserInfo.getExtend());

        //协议版本的不一样重新弹窗
        LogHelper.log("last+++++++++" + lastProtocolVersion + "+++++++++++" + LoginInfo.mAgreeMentVersion);
        SharedPreferences sp_private = mContext.getSharedPreferences("AgreeUserPrivate", Context.MODE_PRIVATE);
        long lastPrivateVersion = sp_private.getLong(String.valueOf(UserInfo.getUserId()), -1);
        // Both the agreement and privacy versions must match what the user last accepted; any
        // mismatch goes to the protocol confirmation at the end.
        if (lastProtocolVersion == LoginInfo.mAgreeMentVersion && lastPrivateVersion == LoginInfo.mPrivacyVersion) {

            // With `isRealNameAuth` equal to 2 and a failed verification, the real-name fragment
            // is shown and `loginSuccess` is not called from here.
            if (LoginInfo.isRealNameAuth == 2 && UserInfo.getVerified() == UserInfo.REAL_NAME_FAIL) {
                NeRealNameAuthFragment realNameAuthFragment = new NeRealNameAuthFragment();
                FragmentTransaction transaction = ((Activity) mContext).getFragmentManager().beginTransaction();
                transaction.add(realNameAuthFragment, "NeRealNameAuthFragment");
                transaction.commitAllowingStateLoss();
            } else {
                //根据用户是否已阅读公告来显示
                SharedPreferences Announcement = mContext.getSharedPreferences("Announcement", Context.MODE_PRIVATE);
                // Defaults to true. A stored false shows the announcement once and resets the flag
                // to true before showing it.
                boolean showAnnouncement = Announcement.getBoolean(String.valueOf(UserInfo.getUserId()), true);

                if (!showAnnouncement) {
                    Announcement.edit().putBoolean(String.valueOf(UserInfo.getUserId()), true).commit();
                    NeAnnouncementFragment announcementFragment = new NeAnnouncementFragment();
                    announcementFragment.show(((Activity) mContext).getFragmentManager(), "NeAnnouncementFragment");
                } else {
                    //没有首次登录,则加载判断版本号
                    SharedPreferences spVersion = mContext.getSharedPreferences("AnnouncementVersion", Context.MODE_PRIVATE);
                    long lastAnnouncementVersion = spVersion.getLong(String.valueOf(UserInfo.getUserId()), -1);

                    // A changed announcement version shows the fragment; -1 means no version and
                    // skips this case. This method does not store the new version.
                    if (LoginInfo.mAnnouncementVersion != lastAnnouncementVersion && LoginInfo.mAnnouncementVersion != -1) {
                        //公告内容发生了改变
                        NeAnnouncementFragment announcementFragment = new NeAnnouncementFragment();
                        announcementFragment.show(((Activity) mContext).getFragmentManager(), "NeAnnouncementFragment");
                    } else {
                        // Type 1 shows the announcement when `isYeasterDay` is true, type 2 on
                        // every login, type 3 until the user's close flag is set. Any other value
                        // goes straight to the guest prompt check.
                        switch (LoginInfo.mAnnouncementType) {
                            case 1:
                                //每日第一次登陆展示公告
                                SharedPreferences spTime = mContext.getSharedPreferences("AnnouncementTime", Context.MODE_PRIVATE);
                                // A user with no stored time reads 0. This method never writes
                                // `AnnouncementTime`.
                                long lastTime = spTime.getLong(String.valueOf(UserInfo.getUserId()), 0);
                                LogHelper.log("lastTime+++++++++++" + lastTime);
                                LogHelper.log("spTime+++++++++++" + System.currentTimeMillis());
                                LogHelper.log("isYeasterDay+++++++++++" + ToolUtils.isYeasterDay(lastTime, System.currentTimeMillis()));
                                if (ToolUtils.isYeasterDay(lastTime, System.currentTimeMillis())) {
                                    NeAnnouncementFragment announcementFragment = new NeAnnouncementFragment();
                                    announcementFragment.show(((Activity) mContext).getFragmentManager(), "NeAnnouncementFragment");
                                } else {
                                    SharedPreferences spLoginPrompt = mContext.getSharedPreferences("LoginPrompt", Context.MODE_PRIVATE);
                                    long LoginPromptTime = spLoginPrompt.getLong(String.valueOf(UserInfo.getUserId()), -1);
                                    // The prompt applies only to login type 5, when no prompt time
                                    // is stored (-1) or `isLoginPrompt` approves the stored time;
                                    // otherwise login completes here.
                                    if (UserInfo.getLoginType() == 5 && (LoginPromptTime == -1 || ToolUtils.isLoginPrompt(LoginPromptTime, System.currentTimeMillis()))) {
                                        NeLoginPromptFragment loginPromptFragment = new NeLoginPromptFragment();
                                        loginPromptFragment.show(((Activity) mContext).getFragmentManager(), "NeLoginPromptFragment");
                                    } else {
                                        // Completion order: set the login flag, notify the
                                        // listener, show the toast, then broadcast `ExitFragment_`
                                        // plus the middle app id.
                                        IUtils.setLoginFlag(true);
                                        NPUserCenter.instance().getLoginListener().loginSuccess(userinfo);
                                        ToastUtils.getInstance(mContext).show();
                                        mContext.sendBroadcast(new Intent("ExitFragment_" + IUtils.getMiddleAppid()));
                                    }
                                }

                                break;
                            case 2:
                                //登陆展示公告
                                NeAnnouncementFragment announcementFragment = new NeAnnouncementFragment();
                                announcementFragment.show(((Activity) mContext).getFragmentManager(), "NeAnnouncementFragment");

                                break;
                            case 3:
                                //用户未关闭公告前每次登录都展示
                                SharedPreferences spCloseAnnount = mContext.getSharedPreferences("closeAnnount", Context.MODE_PRIVATE);
                                // Defaults to false, so a user with no stored flag sees the
                                // announcement on every login.
                                boolean closeAnnount = spCloseAnnount.getBoolean(String.valueOf(UserInfo.getUserId()), false);
                                if (!closeAnnount) {
                                    NeAnnouncementFragment neAnnouncementFragment = new NeAnnouncementFragment();
                                    neAnnouncementFragment.show(((Activity) mContext).getFragmentManager(), "NeAnnouncementFragment");
                                } else {
                                    SharedPreferences spLoginPrompt = mContext.getSharedPreferences("LoginPrompt", Context.MODE_PRIVATE);
                                    long LoginPromptTime = spLoginPrompt.getLong(String.valueOf(UserInfo.getUserId()), -1);
                                    if (UserInfo.getLoginType() == 5 && (LoginPromptTime == -1 || ToolUtils.isLoginPrompt(LoginPromptTime, System.currentTimeMillis()))) {
                                        NeLoginPromptFragment loginPromptFragment = new NeLoginPromptFragment();
                                        loginPromptFragment.show(((Activity) mContext).getFragmentManager(), "NeLoginPromptFragment");
                                    } else {
                                        IUtils.setLoginFlag(true);
                                        NPUserCenter.instance().getLoginListener().loginSuccess(userinfo);
                                        ToastUtils.getInstance(mContext).show();
                                        mContext.sendBroadcast(new Intent("ExitFragment_" + IUtils.getMiddleAppid()));
                                    }
                                }
                                break;
                            default:
                                SharedPreferences spLoginPrompt = mContext.getSharedPreferences("LoginPrompt", Context.MODE_PRIVATE);
                                long LoginPromptTime = spLoginPrompt.getLong(String.valueOf(UserInfo.getUserId()), -1);
                                LogHelper.log("ToolUtils.isLoginPrompt(LoginPromptTime,System.currentTimeMillis()))+++" + ToolUtils.isLoginPrompt(LoginPromptTime, System.currentTimeMillis()));
                                if (UserInfo.getLoginType() == 5 && (LoginPromptTime == -1 || ToolUtils.isLoginPrompt(LoginPromptTime, System.currentTimeMillis()))) {
                                    NeLoginPromptFragment loginPromptFragment = new NeLoginPromptFragment();
                                    loginPromptFragment.show(((Activity) mContext).getFragmentManager(), "NeAnnouncementFragment");
                                } else {
                                    IUtils.setLoginFlag(true);
                                    NPUserCenter.instance().getLoginListener().loginSuccess(userinfo);
                                    ToastUtils.getInstance(mContext).show();
                                    Intent intent = new Intent();
                                    intent.setAction("ExitFragment_" + IUtils.getMiddleAppid());
                                    mContext.sendBroadcast(intent);
                                }
                                break;
                        }
                    }

                }
            }
        } else {
            //用户协议更改重新点击
            NeUserProtocolSureFragment userProtocolFragment = new NeUserProtocolSureFragment();
            Bundle bundle = new Bundle();
            bundle.putString("userId", String.valueOf(UserInfo.getUserId()));
            userProtocolFragment.setArguments(bundle);
            FragmentTransaction transaction = ((Activity) mContext).getFragmentManager().beginTransaction();
            transaction.add(userProtocolFragment, "NeUserProtocolSureFragment");
            transaction.commitAllowingStateLoss();
        }

    }
}
