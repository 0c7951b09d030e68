/*
 * Runs an automatic re-login in a dialog and then sends the user to whichever screen comes next.
 * The constructor starts reLogin(), which sends the stored user id and session, parses the
 * LOGIN_RESP chunk, copies a successful result into UserInfo and records the account. Each outcome
 * goes through sendMessage(), which posts it to mHandler after AUTO_LOGIN_TIME. The handler
 * dismisses the dialog and then branches. Success opens protocol, real-name, announcement or
 * login-prompt screens, or calls the login listener. A login error opens a manual login screen by
 * login type and clears the stored account. A network error only shows a toast.
 */
package com.netease.npsdk.usercenter.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.protocol.ProtocolData;
import com.netease.npsdk.protocol.ProtocolParser;
import com.netease.npsdk.sh.login.NeAnnouncementFragment;
import com.netease.npsdk.sh.login.NeBoltrendLoginFragment;
import com.netease.npsdk.sh.login.NeEmailLoginFragment;
import com.netease.npsdk.sh.login.NeLoginFragment;
import com.netease.npsdk.sh.login.NePhoneLoginFragment;
import com.netease.npsdk.sh.login.SecondLoginFragment;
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
import com.netease.npsdk.usercenter.chunk.LoginRespChunk;
import com.netease.npsdk.usercenter.chunk.LoginRespChunkParser;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.usercenter.thirdlogin.WeiXinLogin;
import com.netease.npsdk.utils.BoltrendLoginUtils;
import com.netease.npsdk.utils.ComReq;
import com.netease.npsdk.utils.GuestAccountUtils;
import com.netease.npsdk.utils.IHttpListener;
import com.netease.npsdk.utils.IPR;
import com.netease.npsdk.utils.IPW;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

import java.net.ProtocolException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自动登录对话框
 */
public class ReLoginDialog extends Dialog {
    /**
     * Delay in milliseconds before each result reaches mHandler, so the dialog stays up for at
     * least about one second after the response arrives.
     */
    private static final int AUTO_LOGIN_TIME = 1000;
    /**
     * Message codes for mHandler.what; sendMessage() is the only place these are set.
     */
    private static final int LOGIN_SUCCESS = 1;
    private static final int LOGIN_ERROR = 2;
    /**
     * Used for every failed request, not only for the "networkerror" note, so those failures show
     * a toast and open no fallback screen.
     */
    private static final int NETWORK_ERROR = 3;
    /**
     * Host activity used for the request, SharedPreferences, broadcasts and every FragmentManager
     * transaction in the handler.
     */
    Activity mContext;
    /**
     * When true, mHandler still dismisses the dialog but skips all result handling; reLogin()
     * resets it to false at the start of each attempt.
     */
    boolean interruptAuto = false;

    /**
     * The theme is looked up by resource name at runtime. The dialog cannot be cancelled by touch
     * or back, so it closes only when mHandler dismisses it.
     */
    public ReLoginDialog(Activity context) {
        super(context, ResourceUtils.getThemeId(context, "ne_dialog_style"));
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        mContext = context;
        // Must run before setContentView, which happens later in onCreate; Android rejects
        // requestFeature once content has been added.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The request starts before show() is called. mHandler is an instance field initializer,
        // so it already exists here; Java runs field initializers before the constructor body.
        reLogin();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is found by name, so a missing "ne_sh_auto_login" resource fails only at
        // runtime.
        View view = View.inflate(getContext(), ResourceUtils.getLayoutId(getContext(), "ne_sh_auto_login"), null);
        setContentView(view);
        // Picks the name to display by login type: types 5, 1 and 3 use the user name, and any
        // other type uses the extend value.
        String name = "";
        if (UserInfo.getLoginType() == 5) {
            name = UserInfo.getUserName();
        } else if (UserInfo.getLoginType() == 1 || UserInfo.getLoginType() == 3) {
            name = UserInfo.getUserName();
        } else {
            name = UserInfo.getExtend();
        }
    }

    /**
     * 自动登录
     */
    public void reLogin() {
        // These are the credentials saved by the last login; the request body below sends only the
        // user id and session.
        long userid = UserInfo.getUserId();
        String session = UserInfo.getSessionId();
        long expireAt = UserInfo.getExpireAt();

        interruptAuto = false;
        // The body is the user id as an unsigned 64-bit value, then the session as UTF-8 prefixed
        // by its ULEB128 byte length. For example, a 10-byte session gets a single length byte of
        // 10, because lengths under 128 fit in one byte.
        IPW writer = new IPW();
        writer.writeU64(userid);
        writer.writeUTF8WithULEB128Length(session);
        ComReq comReq = new ComReq();
        // Sends AUTO_LOGIN_REQ and names LOGIN_RESP as the expected reply. Results come back
        // through the listener, and it reports every outcome through sendMessage() rather than
        // touching views directly.
        comReq.request(mContext, 1, true, writer, NPSdkProtocol.AUTO_LOGIN_REQ, NPSdkProtocol.LOGIN_RESP,
                new IHttpListener() {
                    @Override
                    public void response(boolean result, IPR reader, String notes) {
                        // This generic failure text is the fallback message for every path that
                        // lacks a server message.
                        String errMsg = ResourceUtils.getString(getContext(), "toastmsg_login_fail");
                        if (result) {
                            // Registering the chunk parser under LOGIN_RESP is what lets
                            // protocolData.get() return a LoginRespChunk; without it the lookup
                            // would not give this chunk.
                            ProtocolParser parser = new ProtocolParser();
                            LoginRespChunkParser loginRespChunkParser = new LoginRespChunkParser();
                            parser.addChunkParser(NPSdkProtocol.LOGIN_RESP, loginRespChunkParser);
                            try {
                                ProtocolData protocolData = parser.parse(reader.byteArray());
                                LoginRespChunk loginRespChunk = (LoginRespChunk) protocolData.get(NPSdkProtocol.LOGIN_RESP);
                                if (loginRespChunk != null) {
                                    // The server message replaces the fallback even when result is
                                    // non-zero; if it is empty, the LOGIN_ERROR branch of mHandler
                                    // substitutes the fallback text again.
                                    errMsg = loginRespChunk.msg;
                                    LogHelper.log("reLogin #result=" + loginRespChunk.result + ", #msg=" + errMsg);
                                    LogHelper.log("reLogin #userId=" + loginRespChunk.userId + ", #verified=" + loginRespChunk.verified + ", #sessionId=" + loginRespChunk.sessionId);

                                    // Only result 0 counts as success; on success, every returned
                                    // field overwrites the stored session state and the login time
                                    // is set to now.
                                    if (loginRespChunk.result == 0) {
                                        UserInfo.setSessionId(loginRespChunk.sessionId);
                                        UserInfo.setUserId(loginRespChunk.userId);
                                        UserInfo.setVerified(loginRespChunk.verified);
                                        UserInfo.setUserName(loginRespChunk.userName);
                                        UserInfo.setExpireAt(loginRespChunk.expireAt);
                                        UserInfo.setTicket(loginRespChunk.ticket);
                                        UserInfo.setLoginTime(System.currentTimeMillis());
                                        UserInfo.setAccount(loginRespChunk.account);
                                        UserInfo.setAvatarUrl(loginRespChunk.avatar);

                                        // The history list is updated before the current account
                                        // is recorded, and both run before the success message is
                                        // queued.
                                        AccountUtil.updateHistoryAccount(getContext(), NPUserCenter.instance().accountList);
                                        AccountUtil.recordAccount(getContext(), true);

                                        // For login type 5, the guest token is saved as
                                        // "userId,sessionId". For example, user 42 with session
                                        // "abc" is stored as "42,abc".
                                        if (UserInfo.getLoginType() == 5) {
                                            AccountUtil.recordGuestAccount(mContext, String.valueOf(UserInfo.getUserId()), UserInfo.getSessionId());
                                            GuestAccountUtils.saveGuestToken(mContext, String.valueOf(UserInfo.getUserId()) + "," + UserInfo.getSessionId());
                                        }

                                        // The success branch of mHandler does not read this text;
                                        // it works only from UserInfo.
                                        sendMessage(LOGIN_SUCCESS, ResourceUtils.getString(getContext(), "toastmsg_user_logined"));
                                    } else {
                                        sendMessage(LOGIN_ERROR, errMsg);
                                    }
                                } else {
                                    // A response with no LOGIN_RESP chunk is treated like a
                                    // rejected login, so it also opens the manual login screen.
                                    sendMessage(LOGIN_ERROR, errMsg);
                                }
                            } catch (ProtocolException pe) {
                                pe.printStackTrace();
                                sendMessage(LOGIN_ERROR, errMsg);
                            }
                        } else {
                            // The "networkerror" note selects network-error text, and any other
                            // failure shows the generic login-failure text; both use
                            // NETWORK_ERROR, so only a toast appears.
                            if (notes != null && notes.equals("networkerror")) {
                                sendMessage(NETWORK_ERROR, ResourceUtils.getString(getContext(), "toastmsg_network_error"));
                            } else {
                                sendMessage(NETWORK_ERROR, errMsg);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Looks up a resource id by name in the dialog context.
     */
    protected int getResourceId(String resourceName) {
        return ResourceUtils.getResourceId(getContext(), resourceName);
    }

    /**
     * Consumes only the first BACK event (repeat count 0), so held-down repeats and all other keys
     * reach the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Built without a Looper argument, so it binds to the looper of the thread that creates the
     * dialog, normally the UI thread; every result is handled there whatever thread ran the
     * callback.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog is dismissed first for every outcome, including an interrupted one.
            if (ReLoginDialog.this.isShowing()) {
                ReLoginDialog.this.dismiss();
            }
            if (interruptAuto) {
                return;
            }
            // String.valueOf turns a null obj into the text "null", so errMsg is never null below.
            String errMsg = String.valueOf(msg.obj);
            switch (msg.what) {
                case LOGIN_SUCCESS:
                    // Success path: report info, broadcast the app-specific exit action, log the
                    // statistic, then choose the next screen.
                    ToolUtils.upLoadInfo(mContext);

                    Intent intent = new Intent();
                    // The action includes the middle app id, so only receivers registered for this
                    // same id get the exit broadcast.
                    intent.setAction("ExitFragment_" + IUtils.getMiddleAppid());
                    mContext.sendBroadcast(intent);

                    try {
                        // The statistics payload is a JSON object with the single key "userid",
                        // for example {"userid":42}.
                        JSONObject logininfo = new JSONObject();
                        logininfo.put("userid", UserInfo.getUserId());
                        StatisticsImpl.instance.login(logininfo.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The agreed protocol and privacy versions are stored per user id and default
                    // to -1 when unset. If either differs from the current one, the confirmation
                    // fragment is shown. For example, stored 3 against current 4 shows it.
                    SharedPreferences sp = mContext.getSharedPreferences("AgreeUserProtocol", Context.MODE_PRIVATE);
                    long lastProtocolVersion = sp.getLong(String.valueOf(UserInfo.getUserId()), -1);
                    LogHelper.log("lastProtocolVersion = " + lastProtocolVersion);
                    LogHelper.log("currentProtocolVersion = " + LoginInfo.mAgreeMentVersion);

                    SharedPreferences sp_private = mContext.getSharedPreferences("AgreeUserPrivate", Context.MODE_PRIVATE);
                    long lastPrivateVersion = sp_private.getLong(String.valueOf(UserInfo.getUserId()), -1);

                    if (lastProtocolVersion != LoginInfo.mAgreeMentVersion || lastPrivateVersion != LoginInfo.mPrivacyVersion) {
                        NeUserProtocolSureFragment userProtocolFragment = new NeUserProtocolSureFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("userId", String.valueOf(UserInfo.getUserId()));
                        userProtocolFragment.setArguments(bundle);

                        LogHelper.log("reLogin Start to show userProtocolFragment");
                        FragmentTransaction transaction = mContext.getFragmentManager().beginTransaction();
                        transaction.add(userProtocolFragment, "NeUserProtocolSureFragment");
                        transaction.commitAllowingStateLoss();
                    } else if (LoginInfo.isRealNameAuth == 2 && UserInfo.getVerified() == UserInfo.REAL_NAME_FAIL) {
                        NeRealNameAuthFragment realNameAuthFragment = new NeRealNameAuthFragment();
                        FragmentTransaction transaction = mContext.getFragmentManager().beginTransaction();
                        transaction.add(realNameAuthFragment, "NeRealNameAuthFragment");
                        transaction.commitAllowingStateLoss();
                    } else {
                        NPUserInfo userInfo = new NPUserInfo(UserInfo.getUserId(), UserInfo.getUserName(), UserInfo.getSessionId(), UserInfo.getExtend());
                        // The flag defaults to true. A stored false is reset to true and the
                        // announcement is shown once, so false works as a one-time request.
                        SharedPreferences Announcement = mContext.getSharedPreferences("Announcement", Context.MODE_PRIVATE);
                        boolean showAnnouncement = Announcement.getBoolean(String.valueOf(UserInfo.getUserId()), true);
                        if (!showAnnouncement) {
                            Announcement.edit().putBoolean(String.valueOf(UserInfo.getUserId()), true).apply();
                            NeAnnouncementFragment announcementFragment = new NeAnnouncementFragment();
                            announcementFragment.show(mContext.getFragmentManager(), "NeAnnouncementFragment");
                        } else {
                            // The announcement is shown when the current version differs from the
                            // one stored for this user. A current version of -1 never triggers it,
                            // even when no version is stored.
                            SharedPreferences spVersion = mContext.getSharedPreferences("AnnouncementVersion", Context.MODE_PRIVATE);
                            long lastAnnouncementVersion = spVersion.getLong(String.valueOf(UserInfo.getUserId()), -1);

                            LogHelper.log("spVersion++++++++++++1+++++" + LoginInfo.mAnnouncementVersion);
                            LogHelper.log("lastAnnouncementVersion++++++++++1+++++++" + lastAnnouncementVersion);
                            if (LoginInfo.mAnnouncementVersion != lastAnnouncementVersion && LoginInfo.mAnnouncementVersion != -1) {
                                NeAnnouncementFragment announcementFragment = new NeAnnouncementFragment();
                                announcementFragment.show(mContext.getFragmentManager(), "NeAnnouncementFragment");
                            } else {
                                // With no version change, the announcement type decides. Type 1
                                // shows it when isYeasterDay is true for the last stored time (0
                                // if none). Type 2 always shows it. Type 3 shows it until the
                                // user's closeAnnount flag is true. Any other type skips it.
                                switch (LoginInfo.mAnnouncementType) {
                                    case 1: {
                                        SharedPreferences spTime = mContext.getSharedPreferences("AnnouncementTime", Context.MODE_PRIVATE);
                                        long lastTime = spTime.getLong(String.valueOf(UserInfo.getUserId()), 0);
                                        LogHelper.log("lastTime+++++++++++" + lastTime);
                                        LogHelper.log("spTime+++++++++++" + System.currentTimeMillis());
                                        LogHelper.log("isYeasterDay+++++++++++" + ToolUtils.isYeasterDay(lastTime, System.currentTimeMillis()));

                                        if (ToolUtils.isYeasterDay(lastTime, System.currentTimeMillis())) {
                                            NeAnnouncementFragment announcementFragment = new NeAnnouncementFragment();
                                            announcementFragment.show(mContext.getFragmentManager(), "NeAnnouncementFragment");
                                        } else {
                                            SharedPreferences spLoginPrompt = mContext.getSharedPreferences("LoginPrompt", Context.MODE_PRIVATE);
                                            long LoginPromptTime = spLoginPrompt.getLong(String.valueOf(UserInfo.getUserId()), -1);
                                            // Only login type 5 can get the prompt: when no prompt
                                            // time is stored (-1) or isLoginPrompt is true for it.
                                            // Otherwise login completes by setting the flag,
                                            // calling the listener's loginSuccess and showing a
                                            // toast. The same block appears in three branches, so
                                            // all copies must be changed together.
                                            if (UserInfo.getLoginType() == 5 && (LoginPromptTime == -1 || ToolUtils.isLoginPrompt(LoginPromptTime, System.currentTimeMillis()))) {
                                                NeLoginPromptFragment loginPromptFragment = new NeLoginPromptFragment();
                                                loginPromptFragment.show(mContext.getFragmentManager(), "NeLoginPromptFragment");
                                            } else {
                                                IUtils.setLoginFlag(true);
                                                NPUserInfo userinfo = new NPUserInfo(UserInfo.getUserId(), UserInfo.getUserName(), UserInfo.getSessionId(), UserInfo.getExtend());
                                                NPUserCenter.instance().getLoginListener().loginSuccess(userinfo);
                                                ToastUtils.getInstance(mContext).show();
                                            }
                                        }
                                        break;
                                    }
                                    case 2: {
                                        NeAnnouncementFragment announcementFragment = new NeAnnouncementFragment();
                                        announcementFragment.show(mContext.getFragmentManager(), "NeAnnouncementFragment");
                                        break;
                                    }
                                    case 3: {
                                        SharedPreferences spCloseAnnount = mContext.getSharedPreferences("closeAnnount", Context.MODE_PRIVATE);
                                        boolean closeAnnount = spCloseAnnount.getBoolean(String.valueOf(UserInfo.getUserId()), false);
                                        if (!closeAnnount) {
                                            NeAnnouncementFragment announcementFragment = new NeAnnouncementFragment();
                                            announcementFragment.show(mContext.getFragmentManager(), "NeAnnouncementFragment");
                                        } else {
                                            SharedPreferences spLoginPrompt = mContext.getSharedPreferences("LoginPrompt", Context.MODE_PRIVATE);
                                            long LoginPromptTime = spLoginPrompt.getLong(String.valueOf(UserInfo.getUserId()), -1);
                                            if (UserInfo.getLoginType() == 5 && (LoginPromptTime == -1 || ToolUtils.isLoginPrompt(LoginPromptTime, System.currentTimeMillis()))) {
                                                NeLoginPromptFragment loginPromptFragment = new NeLoginPromptFragment();
                                                loginPromptFragment.show(mContext.getFragmentManager(), "NeLoginPromptFragment");
                                            } else {
                                                IUtils.setLoginFlag(true);
                                                NPUserInfo userinfo = new NPUserInfo(UserInfo.getUserId(), UserInfo.getUserName(), UserInfo.getSessionId(), UserInfo.getExtend());
                                                NPUserCenter.instance().getLoginListener().loginSuccess(userinfo);
                                                ToastUtils.getInstance(mContext).show();
                                            }
                                        }
                                        break;
                                    }
                                    default: {
                                        SharedPreferences spLoginPrompt = mContext.getSharedPreferences("LoginPrompt", Context.MODE_PRIVATE);
                                        long LoginPromptTime = spLoginPrompt.getLong(String.valueOf(UserInfo.getUserId()), -1);
                                        if (UserInfo.getLoginType() == 5 && (LoginPromptTime == -1 || ToolUtils.isLoginPrompt(LoginPromptTime, System.currentTimeMillis()))) {
                                            NeLoginPromptFragment loginPromptFragment = new NeLoginPromptFragment();
                                            loginPromptFragment.show(mContext.getFragmentManager(), "NeLoginPromptFragment");
                                        } else {
                                            IUtils.setLoginFlag(true);
                                            NPUserInfo userinfo = new NPUserInfo(UserInfo.getUserId(), UserInfo.getUserName(), UserInfo.getSessionId(), UserInfo.getExtend());
                                            NPUserCenter.instance().getLoginListener().loginSuccess(userinfo);
                                            ToastUtils.getInstance(mContext).show();
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // Sent after every success branch, including those that show a fragment
                    // instead of calling loginSuccess.
                    Intent autoLoginSuccess = new Intent();
                    autoLoginSuccess.setAction("AutoLoginSuccess");
                    mContext.sendBroadcast(autoLoginSuccess);
                    break;
                case LOGIN_ERROR:
                    // Covers an empty server message, so the toast never shows a blank text.
                    if (errMsg.isEmpty()) {
                        errMsg = ResourceUtils.getString(getContext(), "toastmsg_login_fail");
                    }
                    Toast.makeText(mContext, errMsg, Toast.LENGTH_LONG).show();

                    // The tag check stops a second SecondLoginFragment from being added when this
                    // handler runs again.
                    if (mContext.getFragmentManager().findFragmentByTag("SecondLoginFragment") == null) {
                        SecondLoginFragment secondLoginFragment = new SecondLoginFragment();

                        FragmentTransaction secondLoginTransaction = mContext.getFragmentManager().beginTransaction();
                        secondLoginTransaction.add(secondLoginFragment, "SecondLoginFragment");
                        secondLoginTransaction.commitAllowingStateLoss();
                    }

                    // One transaction is shared by the type 1 to 3 cases and committed inside
                    // each; for types 5 and 7 it is never committed.
                    FragmentTransaction transaction = mContext.getFragmentManager().beginTransaction();

                    if (UserInfo.getLoginType() == 1 || UserInfo.getLoginType() == 2 || UserInfo.getLoginType() == 3) {
                        switch (UserInfo.getLoginType()) {
                            case 1:
                                NeLoginFragment loginFragment = new NeLoginFragment();
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("islogin", false);
                                bundle.putBoolean("isshow", true);
                                // issecond is false only when LoginInfo.mType is 0, and true for
                                // any other value.
                                if (LoginInfo.mType == 0) {
                                    bundle.putBoolean("issecond", false);
                                } else {
                                    bundle.putBoolean("issecond", true);
                                }
                                loginFragment.setArguments(bundle);
                                transaction.add(loginFragment, "NeLoginFragment");
                                transaction.commitAllowingStateLoss();
                                break;
                            case 2:
                                NePhoneLoginFragment phoneLoginFragment = new NePhoneLoginFragment();
                                Bundle bundlephoneLogin = new Bundle();
                                // Passes oType 1 and the stored account under the key "moblie",
                                // spelled as written.
                                bundlephoneLogin.putInt("oType", 1);
                                LogHelper.log("number+++++++" + UserInfo.getAccount());
                                bundlephoneLogin.putString("moblie", UserInfo.getAccount());
                                phoneLoginFragment.setArguments(bundlephoneLogin);
                                transaction.add(phoneLoginFragment, "NePhoneLoginFragment");
                                transaction.commitAllowingStateLoss();
                                break;
                            case 3: {
                                // When LoginInfo.mType is 3, login type 3 opens a fragment with
                                // isshow true and issecond false; otherwise it opens the email
                                // fragment with oType 1.
                                if (LoginInfo.mType == 3) {
                                    NeBoltrendLoginFragment boltrendLoginFragment = new NeBoltrendLoginFragment();
                                    Bundle bundle_boltrend = new Bundle();
                                    bundle_boltrend.putBoolean("isshow", true);
                                    bundle_boltrend.putBoolean("issecond", false);
                                    LogHelper.log("+++++++++++");
                                    boltrendLoginFragment.setArguments(bundle_boltrend);
                                    transaction.add(boltrendLoginFragment, "NeBoltrendLoginFragment");
                                    transaction.commitAllowingStateLoss();
                                } else {
                                    NeEmailLoginFragment emailLoginFragment = new NeEmailLoginFragment();
                                    Bundle bundleemail = new Bundle();
                                    bundleemail.putInt("oType", 1);
                                    emailLoginFragment.setArguments(bundleemail);
                                    transaction.add(emailLoginFragment, "NeEmailLoginFragment");
                                    transaction.commitAllowingStateLoss();
                                }
                                break;
                            }

                        }
                    } else if (UserInfo.getLoginType() == 5) {
                        // The guest path does not open a fragment: it reads the stored guest
                        // password and starts a type 5 login with an empty account.
                        String session = AccountUtil.getGuestPwd(ReLoginDialog.this.mContext);

                        BoltrendLoginUtils.getInstance().onLogin(ReLoginDialog.this.mContext, "", session, 5);
                    } else if (UserInfo.getLoginType() == 7) {
                        new WeiXinLogin().onLogin(mContext);
                    }

                    // After any re-login route is started, the saved account, login token and
                    // login flag are cleared, so this automatic path does not reuse them.
                    AccountUtil.setAccount(mContext, "");
                    AccountUtil.setLoginToken(mContext, "");
                    AccountUtil.setLoginFlag(mContext, false);
                    break;
                // Network failures only show the toast: no screen is opened and the stored account
                // is left in place.
                case NETWORK_ERROR:
                    Toast.makeText(mContext, errMsg, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Each result is posted to mHandler with an AUTO_LOGIN_TIME delay. For example, a response at
     * time t is handled at t + 1000 ms, on the handler's thread.
     */
    private void sendMessage(int what, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        mHandler.sendMessageDelayed(msg, AUTO_LOGIN_TIME);
    }
}
