/*
 * Shows a confirmation dialog for logging in as a guest and runs the guest login over the SDK
 * request layer. Tapping OK does one of three things: it reports a failure for a flagged visitor,
 * it logs in again with the saved guest credentials through an auto-login request, or it hands off
 * to BoltrendLoginUtils with login type 5. Each network callback parses the response chunks, fills
 * the static UserInfo, records the account and posts a result code through sendMessage to
 * mHandler. The handler then reads per-user versions and flags from SharedPreferences to choose
 * what comes next: the user-protocol dialog, an announcement, a login prompt, or a direct success
 * report to the login listener.
 */
package com.netease.npsdk.sh.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.helper.NPSDKHelper;
import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.protocol.ProtocolData;
import com.netease.npsdk.protocol.ProtocolParser;
import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.protocol.NeLoginPromptFragment;
import com.netease.npsdk.sh.protocol.NeUserProtocolSureFragment;
import com.netease.npsdk.sh.tool.AccountUtil;
import com.netease.npsdk.sh.tool.ToastUtils;
import com.netease.npsdk.sh.tool.ToolUtils;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.NPUserInfo;
import com.netease.npsdk.usercenter.chunk.LoginChunkBuilder;
import com.netease.npsdk.usercenter.chunk.LoginRespChunk;
import com.netease.npsdk.usercenter.chunk.LoginRespChunkParser;
import com.netease.npsdk.usercenter.chunk.QuickRegChunk;
import com.netease.npsdk.usercenter.chunk.QuickRegChunkParser;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.BoltrendLoginUtils;
import com.netease.npsdk.utils.ComReq;
import com.netease.npsdk.utils.IHttpListener;
import com.netease.npsdk.utils.IPR;
import com.netease.npsdk.utils.IPW;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

import java.net.ProtocolException;

/**
 * A dialog fragment that opens with cancel and OK buttons. The request callbacks never touch the
 * UI themselves; every outcome goes through mHandler as one of the message codes below.
 */
public class NeQuickLoginFragment extends BaseFragment{
    /**
     * These are the message codes for mHandler. The two success codes share the post-login flow,
     * and the two error codes share the failure report to the login listener.
     */
    private static final int LOGIN_SUCCESS = 1;
    private static final int LOGIN_ERROR = 2;
    private static final int NETWORK_ERROR = 3;
    private static final int QUICK_REG_SUCCESS = 4;
    private static final int QUICK_REG_ERROR = 5;

    boolean interruptAuto = false;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this fragment, so a
     * result posted by sendMessage from any listener thread is handled on that Looper. msg.obj
     * always holds the String passed to sendMessage.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case LOGIN_SUCCESS:
                    Intent intent_exi = new Intent();
                    // The action name is "ExitFragment_" followed by the middle app id, so only
                    // receivers registered for that exact action react to it.
                    intent_exi.setAction("ExitFragment_" + IUtils.getMiddleAppid());
                    if (getActivity() != null) {
                        getActivity().sendBroadcast(intent_exi);
                    }
                // LOGIN_SUCCESS has no break, so after sending the broadcast it falls through into
                // this shared flow. QUICK_REG_SUCCESS enters here directly and sends no broadcast.
                case QUICK_REG_SUCCESS:
                    // Every step below needs the activity's preferences or fragment manager, so a
                    // detached fragment drops the result here. The listener is not called in that
                    // case.
                    if (getActivity() == null) {
                        return;
                    }

                    SharedPreferences sp = getActivity().getSharedPreferences("AgreeUserProtocol",
                            Activity.MODE_PRIVATE);
                    // Agreed versions are stored per user, keyed by String.valueOf(userId). The
                    // default of -1 stands for a user who has never agreed.
                    long lastProtocolVersion = sp.getLong(String.valueOf(UserInfo.getUserId()), -1);
                    LogHelper.log("lastProtocolVersion = " + lastProtocolVersion);
                    LogHelper.log("currentProtocolVersion = " + LoginInfo.mAgreeMentVersion);

                    SharedPreferences sp_private = getActivity().getSharedPreferences("AgreeUserPrivate",
                            Activity.MODE_PRIVATE);
                    long lastPrivateVersion = sp_private.getLong(String.valueOf(UserInfo.getUserId()), -1);

                    // Both the user-protocol and privacy versions must equal the server's current
                    // ones. If either differs, for example a stored 2 against a current 3, the
                    // code goes to the protocol dialog in the else branch instead of finishing
                    // login.
                    if (lastProtocolVersion == LoginInfo.mAgreeMentVersion &&
                            lastPrivateVersion == LoginInfo.mPrivacyVersion) {
                        //继续弹公告
                        NPUserInfo userInfo = new NPUserInfo(UserInfo.getUserId(),
                                UserInfo.getUserName(), UserInfo.getSessionId(), UserInfo.getExtend());
                        SharedPreferences Announcement = getActivity().getSharedPreferences("Announcement", Activity.MODE_PRIVATE);
                        // The flag defaults to true. When it has been stored as false for this
                        // user, it is set back to true before the announcement opens, so this
                        // forced showing happens once per false write.
                        boolean showAnnouncement = Announcement.getBoolean(String.valueOf(UserInfo.getUserId()), true);
                        if (!showAnnouncement) {
                            Announcement.edit().putBoolean(String.valueOf(UserInfo.getUserId()), true).commit();
                            NeAnnouncementFragment announcementFragment = new NeAnnouncementFragment();
                            announcementFragment.show(getActivity().getFragmentManager(), "NeAnnouncementFragment");
                        } else {
                            SharedPreferences spVersion = getActivity().getSharedPreferences("AnnouncementVersion", Activity.MODE_PRIVATE);
                            long lastAnnouncementVersion = spVersion.getLong(String.valueOf(UserInfo.getUserId()), -1);
                            // A version change wins over the announcement type. For example, a
                            // stored 5 against a current 6 shows the announcement. A current
                            // version of -1 never triggers this branch, and neither does an equal
                            // stored version.
                            if (LoginInfo.mAnnouncementVersion != lastAnnouncementVersion && LoginInfo.mAnnouncementVersion != -1) {
                                NeAnnouncementFragment announcementFragment = new NeAnnouncementFragment();
                                announcementFragment.show(getActivity().getFragmentManager(), "NeAnnouncementFragment");
                            } else {
                                //弹公告逻辑
                                switch (LoginInfo.mAnnouncementType) {

                                    // Type 1 shows the announcement at most once per
                                    // ToolUtils.isYeasterDay check. lastTime defaults to 0 for a
                                    // user who has never seen it. The current time is saved before
                                    // the dialog opens, so the next login compares against this
                                    // moment.
                                    case 1:
                                        SharedPreferences spTime = getActivity().getSharedPreferences("AnnouncementTime", Activity.MODE_PRIVATE);
                                        long lastTime = spTime.getLong(String.valueOf(UserInfo.getUserId()), 0);
                                        if (ToolUtils.isYeasterDay(lastTime, System.currentTimeMillis())) {
                                            spTime.edit().putLong(String.valueOf(UserInfo.getUserId()), System.currentTimeMillis()).commit();
                                            NeAnnouncementFragment announcementFragment = new NeAnnouncementFragment();
                                            announcementFragment.show(getActivity().getFragmentManager(), "NeAnnouncementFragment");
                                        } else {
                                            // If no announcement is due, login finishes right
                                            // away: the global login flag is set, the listener
                                            // gets loginSuccess, and the shared toast is shown.
                                            IUtils.setLoginFlag(true);
                                            NPUserCenter.instance().getLoginListener().loginSuccess(userInfo);
                                            ToastUtils.getInstance(getActivity()).show();
                                        }
                                        break;
                                    // Type 2 shows the announcement on every login, whatever has
                                    // been stored.
                                    case 2:
                                        NeAnnouncementFragment announcementFragment2 = new NeAnnouncementFragment();
                                        announcementFragment2.show(getActivity().getFragmentManager(), "NeAnnouncementFragment");
                                        break;
                                    // Type 3 keeps showing the announcement until this user's
                                    // closeAnnount flag is stored as true.
                                    case 3:
                                        SharedPreferences spCloseAnnount = getActivity().getSharedPreferences("closeAnnount", Activity.MODE_PRIVATE);
                                        boolean closeAnnount = spCloseAnnount.getBoolean(String.valueOf(UserInfo.getUserId()), false);
                                        if (!closeAnnount) {
                                            NeAnnouncementFragment neAnnouncementFragment = new NeAnnouncementFragment();
                                            neAnnouncementFragment.show(getActivity().getFragmentManager(), "NeAnnouncementFragment");
                                        } else {
                                            IUtils.setLoginFlag(true);
                                            NPUserCenter.instance().getLoginListener().loginSuccess(userInfo);
                                            ToastUtils.getInstance(getActivity()).show();
                                        }
                                        break;
                                    // Type 0, and any type not listed above, skips the
                                    // announcement and may show the login prompt instead.
                                    case 0:
                                    default:
                                        // 弹提示机制
                                        SharedPreferences spLoginPrompt = getActivity().getSharedPreferences("LoginPrompt", Activity.MODE_PRIVATE);
                                        long LoginPromptTime = spLoginPrompt.getLong(String.valueOf(UserInfo.getUserId()), -1);
                                        // Login type 5 is the value every success path in this
                                        // class stores. The prompt appears for such a user who has
                                        // never been prompted (stored -1), or when
                                        // ToolUtils.isLoginPrompt accepts the stored time against
                                        // now.
                                        if (UserInfo.getLoginType() == 5 &&
                                                (LoginPromptTime == -1 || ToolUtils.isLoginPrompt(LoginPromptTime, System.currentTimeMillis()))) {
                                            NeLoginPromptFragment loginPromptFragment = new NeLoginPromptFragment();
                                            // This uses the fragment's own manager rather than the
                                            // activity's, and it reuses the announcement tag.
                                            loginPromptFragment.show(getFragmentManager(), "NeAnnouncementFragment");
                                        } else {
                                            // In this branch alone, success is reported and the
                                            // dialog is also closed from inside the handler.
                                            IUtils.setLoginFlag(true);
                                            NPUserInfo userinfo = new NPUserInfo(UserInfo.getUserId(),
                                                    UserInfo.getUserName(), UserInfo.getSessionId(), UserInfo.getExtend());
                                            NPUserCenter.instance().getLoginListener().loginSuccess(userinfo);
                                            ToastUtils.getInstance(getActivity()).show();
                                            close();
                                        }
                                        break;
                                }
                            }
                        }

                    } else {
                        //弹用户协议
                        NeUserProtocolSureFragment userProtocolFragment = new NeUserProtocolSureFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("userId", String.valueOf(UserInfo.getUserId()));
                        userProtocolFragment.setArguments(bundle);
                        userProtocolFragment.show(getFragmentManager(), "NeUserProtocolSureFragment");
                    }


                    break;

                case LOGIN_ERROR:
                case QUICK_REG_ERROR:
                    // String.valueOf turns the posted message into the text for loginFail. The
                    // fixed guest-login-failed text is used when that string is empty.
                    String errorMsg = String.valueOf(msg.obj);
                    if (errorMsg == null || errorMsg.isEmpty()) {
                        errorMsg = "游客登录失败";
                    }
                    NPUserCenter.instance().getLoginListener().loginFail(errorMsg);
                    break;
                case NETWORK_ERROR:

                    // The toast always shows the network-error resource string and ignores the
                    // text in msg.obj.
                    Toast.makeText(getActivity(), ResourceUtils.getString(getActivity(), "toastmsg_network_error"), Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }


        }
    };




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is looked up by its resource name through ResourceUtils rather than by a
        // generated id.
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_quick_login_fragment"), container);
        // Tapping outside no longer dismisses the dialog, so the user has to choose cancel or OK.
        getDialog().setCanceledOnTouchOutside(false);
        initView(view);
        return view;
    }

    /**
     * Wires both buttons to this fragment. onNoDoubleClick tells them apart by the same "cancle"
     * and "ok" resource ids.
     */
    private void initView(View view) {

        Button tvCancle = view.findViewById(ResourceUtils.getResourceId(getActivity(), "cancle"));
        tvCancle.setOnClickListener(this);


        Button tvOk = view.findViewById(ResourceUtils.getResourceId(getActivity(), "ok"));
        tvOk.setOnClickListener(this);
    }

    @Override
    public void onNoDoubleClick(View view) {
        // Ids are resolved by name on every click and compared with the clicked view's id.
        int id = view.getId();
        if (id == ResourceUtils.getResourceId(getActivity(), "cancle")) {
            // The state-loss variant lets cancel dismiss the dialog even after the activity has
            // saved its state.
            dismissAllowingStateLoss();
        } else if (id == ResourceUtils.getResourceId(getActivity(), "ok")) {
            // The visitor flag is one-shot. It is cleared before failing with "ccf_visitor", so
            // the next OK tap takes the normal guest path.
            if (NPConst.IS_CCF_VISITOR) {
                NPConst.IS_CCF_VISITOR = false;
                NPSDKHelper.loginListener.loginFail("ccf_visitor");
                close();
            } else {
                // Both values must be non-null, because equals is called on them directly. They
                // must also be non-empty for reLogin to run; otherwise a fresh login starts with
                // empty name and password and login type 5.
                String name = AccountUtil.getGuestAccount(getActivity());
                String password = AccountUtil.getGuestPwd(getActivity());
                if (! name.equals("") && ! password.equals("")) {
                    reLogin();
                } else {
                    BoltrendLoginUtils.getInstance().onLogin(getActivity(), "", "", 5);
                }
            }
        }
    }



    /**
     * Sends a quick-registration request whose body is a single empty string written with
     * writeUTF8WithULEB128Length. The response is expected to carry a QUICK_REG_RESP chunk and a
     * LOGIN_RESP chunk.
     */
    private void quickRegister() {
        IPW w = new IPW();
        w.writeUTF8WithULEB128Length("");

        ComReq cq = new ComReq();
        cq.request(getActivity(), 1,
                true, w, NPSdkProtocol.QUICK_REG_REQ, NPSdkProtocol.QUICK_REG_RESP, new IHttpListener() {

                    @Override
                    public void response(boolean result, IPR r, String notes) {
                        if (result) {
                            ProtocolParser parser = new ProtocolParser();

                            QuickRegChunkParser quickRegChunkParser = new QuickRegChunkParser();
                            // Both parsers are registered because a single response body holds the
                            // registration result and the login result. Without the LOGIN_RESP
                            // parser, protocolData.get would have no login chunk to return.
                            parser.addChunkParser(NPSdkProtocol.QUICK_REG_RESP, quickRegChunkParser);

                            LoginRespChunkParser loginRespChunkParser = new LoginRespChunkParser();
                            parser.addChunkParser(NPSdkProtocol.LOGIN_RESP, loginRespChunkParser);
                            try {
                                ProtocolData protocolData = parser.parse(r.byteArray());
                                QuickRegChunk quickRegChunk = (QuickRegChunk) protocolData.get(NPSdkProtocol.QUICK_REG_RESP);
                                if (quickRegChunk != null) {
                                    LogHelper.log("quickRegister: #result=" + quickRegChunk.result +
                                            " #username=" + quickRegChunk.userName);

                                    // The login chunk is examined only after registration reports
                                    // 0, and success also requires the login chunk's own result to
                                    // be 0.
                                    if (quickRegChunk.result == 0) {
                                        LoginRespChunk loginRespChunk = (LoginRespChunk) protocolData.get(NPSdkProtocol.LOGIN_RESP);
                                        if (loginRespChunk != null) {
                                            String errMsg = loginRespChunk.msg;
                                            if (loginRespChunk.result != 0) {
                                                // The message starts as the server's text. The
                                                // switch below can swap in a localized resource
                                                // string, and for an unmatched code the server text
                                                // is kept.
                                                String errorMsg = errMsg;
                                                switch (quickRegChunk.result) {
                                                    case NPConst.COMMON_ERROR_CODE_MISSING_PARAMS:
                                                        errorMsg = ResourceUtils.getString(getActivity(), "errormsg_missing_params");
                                                        break;
                                                    case NPConst.COMMON_ERROR_CODE_INVALID_PARAMS:
                                                        errorMsg = ResourceUtils.getString(getActivity(), "errormsg_invalid_params");
                                                        break;
                                                    case NPConst.USER_LOGIN_SESSION_EXPIRE:
                                                        errorMsg = ResourceUtils.getString(getActivity(), "errormsg_session_expire");
                                                        break;
                                                    case NPConst.USER_LOGIN_ACCOUNT_FREEZE:
                                                        errorMsg = ResourceUtils.getString(getActivity(), "errormsg_account_freeze");
                                                        break;
                                                    case NPConst.URS_TOKEN_VALIDATION_FAILED:
                                                        errorMsg = ResourceUtils.getString(getActivity(), "errormsg_validation_failed");
                                                        break;
                                                    case NPConst.URER_BIND_ACCOUNT_INEXISTENT:
                                                        errorMsg = ResourceUtils.getString(getActivity(), "errormsg_account_inexistent");
                                                        break;
                                                    case NPConst.URER_BIND_ACCOUNT_LOGINED:
                                                        errorMsg = ResourceUtils.getString(getActivity(), "errormsg_account_logined");
                                                        break;
                                                    case NPConst.URER_BIND_ACCOUNT_BINDED:
                                                        errorMsg = ResourceUtils.getString(getActivity(), "errormsg_account_binded");
                                                        break;
                                                    case NPConst.USER_LOGIN_SYSTEM_ERROR:
                                                        errorMsg = ResourceUtils.getString(getActivity(), "errormsg_system_error");
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                sendMessage(QUICK_REG_ERROR, errorMsg);
                                            } else {
                                                // On success the static UserInfo is filled from both
                                                // chunks: identity and session come from the login
                                                // chunk, and the password comes from the
                                                // registration chunk.
                                                UserInfo.setLoginType(5);
                                                UserInfo.setSessionId(loginRespChunk.sessionId);
                                                UserInfo.setUserId(loginRespChunk.userId);
                                                UserInfo.setUserName(loginRespChunk.userName);
                                                UserInfo.setPassWord(quickRegChunk.passWord);
                                                UserInfo.setVerified(loginRespChunk.verified);

                                                AccountUtil.updateHistoryAccount(getActivity(), NPUserCenter.instance().accountList);
                                                AccountUtil.recordAccount(getActivity(), true);
                                                // Stores the new guest's user name and generated
                                                // password through AccountUtil.
                                                AccountUtil.recordGuestAccount(getActivity(), loginRespChunk.userName, quickRegChunk.passWord);
                                                // The dialog is closed before the success message is
                                                // posted, and the return skips the network-error
                                                // check below.
                                                close();
                                                sendMessage(QUICK_REG_SUCCESS, ("登录成功"));
                                                return;
                                            }
                                        }
                                    }
                                } else {
                                    LogHelper.log("quickRegister #quickRegChunk == null");
                                }
                            } catch (ProtocolException e) {
                                e.printStackTrace();
                            }
                        }

                        // Any path that did not return ends here: a failed request, a null chunk,
                        // a non-zero registration result or a parse error. Only a "networkerror"
                        // note produces a message; other failures post nothing.
                        if (notes != null && notes.equals("networkerror")) {
                            sendMessage(NETWORK_ERROR, ResourceUtils.getString(getActivity(), "toastmsg_network_error"));
                        }

                    }
                });
    }

    /**
     * Logs in with a name and password. LoginChunkBuilder supplies the request body, and the
     * response is handled like quickRegister's, with a single LOGIN_RESP chunk.
     */
    private void userLogin(Context context, String name, String pwd) {
        LoginChunkBuilder loginChunkBuilder = new LoginChunkBuilder(name, pwd);
        ComReq cq = new ComReq();
        cq.request(context, 1,
                true, loginChunkBuilder, NPSdkProtocol.LOGIN_REQ, NPSdkProtocol.LOGIN_RESP, new IHttpListener() {

                    @Override
                    public void response(boolean result, IPR r, String notes) {
                        if (result) {
                            ProtocolParser parser = new ProtocolParser();
                            LoginRespChunkParser loginRespChunkParser = new LoginRespChunkParser();
                            parser.addChunkParser(NPSdkProtocol.LOGIN_RESP, loginRespChunkParser);
                            try {
                                ProtocolData protocolData = parser.parse(r.byteArray());
                                LoginRespChunk loginRespChunk = (LoginRespChunk) protocolData.get(NPSdkProtocol.LOGIN_RESP);
                                if (loginRespChunk != null) {
                                    LogHelper.log("userLogin #result=" + loginRespChunk.toString());

                                    String errMsg = loginRespChunk.msg;
                                    // A non-zero result is a failure. Known NPConst codes get a
                                    // localized text, and any other code keeps the server's msg.
                                    if (loginRespChunk.result != 0) {
                                        String errorMsg = errMsg;
                                        switch (loginRespChunk.result) {
                                            case NPConst.COMMON_ERROR_CODE_MISSING_PARAMS:
                                                errorMsg = ResourceUtils.getString(getActivity(), "errormsg_missing_params");
                                                break;
                                            case NPConst.COMMON_ERROR_CODE_INVALID_PARAMS:
                                                errorMsg = ResourceUtils.getString(getActivity(), "errormsg_invalid_params");
                                                break;
                                            case NPConst.USER_LOGIN_SESSION_EXPIRE:
                                                errorMsg = ResourceUtils.getString(getActivity(), "errormsg_session_expire");
                                                break;
                                            case NPConst.USER_LOGIN_ACCOUNT_FREEZE:
                                                errorMsg = ResourceUtils.getString(getActivity(), "errormsg_account_freeze");
                                                break;
                                            case NPConst.URS_TOKEN_VALIDATION_FAILED:
                                                errorMsg = ResourceUtils.getString(getActivity(), "errormsg_validation_failed");
                                                break;
                                            case NPConst.URER_BIND_ACCOUNT_INEXISTENT:
                                                errorMsg = ResourceUtils.getString(getActivity(), "errormsg_account_inexistent");
                                                break;
                                            case NPConst.URER_BIND_ACCOUNT_LOGINED:
                                                errorMsg = ResourceUtils.getString(getActivity(), "errormsg_account_logined");
                                                break;
                                            case NPConst.URER_BIND_ACCOUNT_BINDED:
                                                errorMsg = ResourceUtils.getString(getActivity(), "errormsg_account_binded");
                                                break;
                                            case NPConst.USER_LOGIN_SYSTEM_ERROR:
                                                errorMsg = ResourceUtils.getString(getActivity(), "errormsg_system_error");
                                                break;
                                            default:
                                                break;
                                        }
                                        sendMessage(LOGIN_ERROR, errorMsg);
                                    } else {
                                        // On success the static UserInfo is overwritten. Extend is
                                        // cleared to an empty string, so the NPUserInfo built
                                        // later by the handler carries an empty extend.
                                        UserInfo.setLoginType(5);
                                        UserInfo.setSessionId(loginRespChunk.sessionId);
                                        UserInfo.setUserId(loginRespChunk.userId);
                                        UserInfo.setUserName(loginRespChunk.userName);
                                        UserInfo.setExtend("");
                                        UserInfo.setVerified(loginRespChunk.verified);

                                        AccountUtil.updateHistoryAccount(getActivity(), NPUserCenter.instance().accountList);
                                        AccountUtil.recordAccount(getActivity(), true);
                                        close();
                                        // LOGIN_SUCCESS both sends the exit broadcast and runs the
                                        // post-login flow in mHandler.
                                        sendMessage(LOGIN_SUCCESS, ("登录成功"));
                                        return;
                                    }
                                }
                            } catch (ProtocolException e) {
                                e.printStackTrace();
                            }

                        }

                        // As in quickRegister, only a "networkerror" note produces a message when
                        // no success message was sent. A null chunk or a parse error posts
                        // nothing.
                        if (notes != null && notes.equals("networkerror")) {
                            sendMessage(NETWORK_ERROR, ResourceUtils.getString(getActivity(), "toastmsg_network_error"));
                        }

                    }
                });
    }

    /**
     * Auto-login with the saved guest credentials. The stored guest account must be a decimal
     * number, because Long.parseLong throws NumberFormatException on anything else, including an
     * empty string. The saved password is sent as the session string.
     */
    public void reLogin() {
        long userid = Long.parseLong(AccountUtil.getGuestAccount(getActivity()));
        String session = AccountUtil.getGuestPwd(getActivity());
        interruptAuto = false;
        IPW w = new IPW();
        // The body is the user id as a u64 followed by the session string, in that order, to match
        // AUTO_LOGIN_REQ.
        w.writeU64(userid);
        w.writeUTF8WithULEB128Length(session);

        ComReq cq = new ComReq();
        cq.request(getActivity(), 1,
                true, w, NPSdkProtocol.AUTO_LOGIN_REQ, NPSdkProtocol.LOGIN_RESP, new IHttpListener() {

                    @Override
                    public void response(boolean result, IPR r, String notes) {
                        // The localized login-fail text is the fallback. It is replaced by the
                        // server's msg whenever a login chunk arrives, so every failure path below
                        // still has a message to post.
                        String errMsg = ResourceUtils.getString(getActivity(), "toastmsg_login_fail");
                        if (result) {
                            ProtocolParser parser = new ProtocolParser();
                            LoginRespChunkParser loginRespChunkParser = new LoginRespChunkParser();
                            parser.addChunkParser(NPSdkProtocol.LOGIN_RESP, loginRespChunkParser);
                            try {
                                ProtocolData protocolData = parser.parse(r.byteArray());
                                LoginRespChunk loginRespChunk = (LoginRespChunk) protocolData.get(NPSdkProtocol.LOGIN_RESP);
                                if (loginRespChunk != null) {
                                    errMsg = loginRespChunk.msg;
                                    LogHelper.log("autoLogin #result=" + loginRespChunk.result + ", #msg=" + errMsg);
                                    LogHelper.log("autoLogin #userId=" + loginRespChunk.userId + ", #verified=" + loginRespChunk.verified);

                                    // Known codes get a localized text and others keep the
                                    // server's msg, the same mapping used by userLogin.
                                    if (loginRespChunk.result != 0) {

                                        String errorMsg = errMsg;
                                        switch (loginRespChunk.result) {
                                            case NPConst.COMMON_ERROR_CODE_MISSING_PARAMS:
                                                errorMsg = ResourceUtils.getString(getActivity(), "errormsg_missing_params");
                                                break;
                                            case NPConst.COMMON_ERROR_CODE_INVALID_PARAMS:
                                                errorMsg = ResourceUtils.getString(getActivity(), "errormsg_invalid_params");
                                                break;
                                            case NPConst.USER_LOGIN_SESSION_EXPIRE:
                                                errorMsg = ResourceUtils.getString(getActivity(), "errormsg_session_expire");
                                                break;
                                            case NPConst.USER_LOGIN_ACCOUNT_FREEZE:
                                                errorMsg = ResourceUtils.getString(getActivity(), "errormsg_account_freeze");
                                                break;
                                            case NPConst.URS_TOKEN_VALIDATION_FAILED:
                                                errorMsg = ResourceUtils.getString(getActivity(), "errormsg_validation_failed");
                                                break;
                                            case NPConst.URER_BIND_ACCOUNT_INEXISTENT:
                                                errorMsg = ResourceUtils.getString(getActivity(), "errormsg_account_inexistent");
                                                break;
                                            case NPConst.URER_BIND_ACCOUNT_LOGINED:
                                                errorMsg = ResourceUtils.getString(getActivity(), "errormsg_account_logined");
                                                break;
                                            case NPConst.URER_BIND_ACCOUNT_BINDED:
                                                errorMsg = ResourceUtils.getString(getActivity(), "errormsg_account_binded");
                                                break;
                                            case NPConst.USER_LOGIN_SYSTEM_ERROR:
                                                errorMsg = ResourceUtils.getString(getActivity(), "errormsg_system_error");
                                                break;
                                            default:
                                                break;
                                        }


                                        sendMessage(LOGIN_ERROR, errorMsg);
                                    } else {
                                        // This path stores more session data than userLogin does:
                                        // expiry, ticket, account, avatar and the local login time
                                        // taken from System.currentTimeMillis.
                                        UserInfo.setLoginType(5);
                                        UserInfo.setSessionId(loginRespChunk.sessionId);
                                        UserInfo.setUserId(loginRespChunk.userId);
                                        UserInfo.setVerified(loginRespChunk.verified);
                                        UserInfo.setUserName(loginRespChunk.userName);
                                        UserInfo.setExpireAt(loginRespChunk.expireAt);
                                        UserInfo.setTicket(loginRespChunk.ticket);
                                        UserInfo.setLoginTime(System.currentTimeMillis());
                                        UserInfo.setAccount(loginRespChunk.account);
                                        UserInfo.setAvatarUrl(loginRespChunk.avatar);

                                        AccountUtil.updateHistoryAccount(getActivity(), NPUserCenter.instance().accountList);
                                        AccountUtil.recordAccount(getActivity(), true);
                                        // Unlike the other two paths, the dialog is not closed
                                        // before posting. The user-logged-in resource text travels
                                        // as msg.obj, but the success case in the handler does not
                                        // read it.
                                        sendMessage(LOGIN_SUCCESS, ResourceUtils.getString(getActivity(), "toastmsg_user_logined"));
                                    }
                                } else {
                                    // A response that parsed but had no LOGIN_RESP chunk is
                                    // reported as a login error with the fallback text.
                                    sendMessage(LOGIN_ERROR, errMsg);
                                }
                            } catch (ProtocolException e) {
                                e.printStackTrace();
                                // A parse failure is also reported as a login error, so unlike the
                                // other two requests, every outcome of reLogin posts exactly one
                                // message.
                                sendMessage(LOGIN_ERROR, errMsg);
                            }

                        } else {
                            if (notes != null && notes.equals("networkerror")) {
                                sendMessage(NETWORK_ERROR, ResourceUtils.getString(getActivity(), "toastmsg_network_error"));
                            } else {
                                // Any failed request posts NETWORK_ERROR, whatever the note says.
                                // The handler then shows the same network toast for both branches.
                                sendMessage(NETWORK_ERROR, errMsg);
                            }
                        }
                    }
                });
    }


    public void showLoginSuccess() {
    }

    /**
     * Wraps the code and text in a new Message and queues it on mHandler, where handleMessage acts
     * on it on the handler's Looper.
     */
    private void sendMessage(int what, String error) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = error;
        mHandler.sendMessage(msg);
    }
}
