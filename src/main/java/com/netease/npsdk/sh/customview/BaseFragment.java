/*
 * Provides a base login dialog that registers a receiver for an exit broadcast scoped by
 * IUtils.getMiddleAppid(), so that close() dismisses every open instance registered for that
 * action. onAttach stores the display metrics that dip2pixel and sp2pixel later read, so those
 * conversions must not run before attachment. Clicks are debounced into onNoDoubleClick.
 * onQuickLogin picks stored guest credentials and quickLogin sends them to the server. The parsed
 * result is posted to mHandler, which then shows the agreement, real-name, announcement or
 * guest-prompt dialog, or reports success and closes.
 */
package com.netease.npsdk.sh.customview;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.helper.NPSDKHelper;
import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.protocol.ProtocolData;
import com.netease.npsdk.protocol.ProtocolParser;
import com.netease.npsdk.sh.login.NeAnnouncementFragment;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.protocol.NeLoginPromptFragment;
import com.netease.npsdk.sh.protocol.NeRealNameAuthFragment;
import com.netease.npsdk.sh.protocol.NeUserProtocolSureFragment;
import com.netease.npsdk.sh.tool.AccountUtil;
import com.netease.npsdk.sh.tool.ToastUtils;
import com.netease.npsdk.sh.tool.ToolUtils;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.NPUserInfo;
import com.netease.npsdk.usercenter.chunk.LoginRespChunk;
import com.netease.npsdk.usercenter.chunk.LoginRespChunkParser;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.BoltrendLoginUtils;
import com.netease.npsdk.utils.ComReq;
import com.netease.npsdk.utils.GuestAccountUtils;
import com.netease.npsdk.utils.IHttpListener;
import com.netease.npsdk.utils.IPR;
import com.netease.npsdk.utils.IPW;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

import java.lang.reflect.Field;
import java.net.ProtocolException;

/**
 * Subclasses receive debounced clicks by overriding onNoDoubleClick; onClick itself only filters
 * repeats.
 */
public class BaseFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Codes carried in Message.what to mHandler. The handler runs QUICK_REG_SUCCESS through the
     * same post-login steps as LOGIN_SUCCESS, and QUICK_REG_ERROR the same as LOGIN_ERROR.
     */
    private static final int LOGIN_SUCCESS = 1;
    private static final int LOGIN_ERROR = 2;
    private static final int NETWORK_ERROR = 3;
    private static final int QUICK_REG_SUCCESS = 4;
    private static final int QUICK_REG_ERROR = 5;

    /**
     * Stays null until onAttach, so dip2pixel and sp2pixel fail with a NullPointerException if
     * called earlier.
     */
    private DisplayMetrics metrics;
    public float scale_pixel;
    public int screenHeight;
    public int screenWidth;

    /**
     * Window in milliseconds within which a second click on this fragment is ignored.
     */
    private final int MIN_CLICK_DELAY_TIME = 500;
    /**
     * Starts at 0, so the first click always passes the debounce check because the current time is
     * far above 500.
     */
    private long lastClickTime = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The action carries the middle app id, so only fragments registered under the same id
        // react to close().
        IntentFilter filter = new IntentFilter();
        filter.addAction("ExitFragment_" + IUtils.getMiddleAppid());
        // The receiver is registered only while attached to an activity; otherwise this fragment
        // cannot be closed by broadcast.
        if (getActivity() != null) {
            getActivity().registerReceiver(broadcastReceiver, filter);
        }
        // The dialog gets no title or background and ignores the back key and outside touches, so
        // it leaves only through dismissal, for example the exit broadcast.
        getDialog().getWindow().setBackgroundDrawable(new BitmapDrawable());
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);
        // Keeps the fragment instance across configuration changes instead of recreating it.
        setRetainInstance(true);
        // Fragment's default onCreateView returns null, so without an override this supplies no
        // content view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // getMetrics writes the default display's metrics into the same object before height,
        // width and density are read from it.
        metrics = activity.getResources().getDisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The host window pans instead of resizing when the soft keyboard opens, which keeps the
        // dialog layout fixed.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        scale_pixel = metrics.density;
    }

    @Override
    public void onDestroy() {
        // The field is assigned at construction, so this is true unless something has set it to
        // null.
        if (broadcastReceiver != null) {
            LogHelper.log("destroy+++++++++");
            getActivity().unregisterReceiver(broadcastReceiver);
        }
        super.onDestroy();
    }

    /**
     * Broadcasting, rather than dismissing directly, closes every fragment registered for this app
     * id, not only this one.
     */
    public void close() {
        Intent intent = new Intent();
        intent.setAction("ExitFragment_" + IUtils.getMiddleAppid());
        getActivity().sendBroadcast(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clear the framework's child fragment manager via reflection
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public int dip2pixel(float dipValue) {
        // Math.round rounds to the nearest pixel, e.g. density 2.75 and 16 dp give 44.0, which
        // returns 44.
        return Math.round(metrics.density * dipValue);
    }

    public int sp2pixel(float spValue) {
        // scaledDensity includes the user's font scale, so the same sp value yields more pixels
        // when larger text is set.
        float fontScale = metrics.scaledDensity;
        // Adding 0.5 before the int cast rounds half up for positive values, e.g. 14 sp at scale
        // 3.0 gives 42.5, which becomes 42.
        return (int) (spValue * fontScale + 0.5f);
    }

    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Actions other than the exit action for this app id are ignored.
            if (action.equals("ExitFragment_" + IUtils.getMiddleAppid())) {
                // This dismissal variant also works after the activity's state has been saved,
                // where a plain dismiss would throw.
                dismissAllowingStateLoss();
            }
        }
    };

    @Override
    public void onClick(View v) {
        // lastClickTime is updated on every click, even suppressed ones, so taps 300 ms apart keep
        // being ignored: a click at t passes, t+300 and t+600 are each only 300 ms after the
        // previous tap.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            onNoDoubleClick(v);
        }
        lastClickTime = currentTime;
    }

    /**
     * Empty hook that subclasses override for debounced click handling.
     */
    public void onNoDoubleClick(View view) {

    }

    /**
     * Tries sources in order: a one-time flag that reports failure and closes, then stored guest
     * name and password, then the saved guest token. If none is usable it opens the
     * BoltrendLoginUtils login with empty values and mode 5.
     */
    public void onQuickLogin() {
        if (NPConst.IS_CCF_VISITOR){
            // The flag is cleared first, so only one call takes this branch and later calls go on
            // to the credential checks.
            NPConst.IS_CCF_VISITOR = false;
            NPSDKHelper.loginListener.loginFail("ccf_visitor");
            close();
        } else {
            String name = AccountUtil.getGuestAccount(getActivity());
            String password = AccountUtil.getGuestPwd(getActivity());
            // Both values must be non-empty. Long.parseLong throws NumberFormatException if the
            // stored name is not a decimal number.
            if (!name.equals("") && !password.equals("")){
                quickLogin(Long.parseLong(name), password);
            } else {
                String account = GuestAccountUtils.readGuestToken(getActivity());
                if(TextUtils.isEmpty(account)){
                    BoltrendLoginUtils.getInstance().onLogin(getActivity(), "", "", 5);
                }else{
                    // A limit of -1 keeps trailing empty fields, so a token "123," splits into
                    // "123" and "" and the empty session sends the flow to the login screen.
                    String userid = account.split(",", -1)[0];
                    String session = account.split(",", -1)[1];
                    if(TextUtils.isEmpty(userid)||TextUtils.isEmpty(session)){
                        BoltrendLoginUtils.getInstance().onLogin(getActivity(), "", "", 5);
                    }else{
                        //快速登陆
                        quickLogin(Long.parseLong(userid), session);
                    }
                }
            }
        }
    }

    public void quickLogin(long userid, String session){
        // Request body is the user id as an unsigned 64-bit value followed by the session string
        // in UTF-8 with a ULEB128 length prefix. AUTO_LOGIN_REQ is sent and LOGIN_RESP is the
        // expected reply.
        IPW writer = new IPW();
        writer.writeU64(userid);
        writer.writeUTF8WithULEB128Length(session);
        ComReq comReq = new ComReq();
        comReq.request(getActivity(), 1, true, writer, NPSdkProtocol.AUTO_LOGIN_REQ, NPSdkProtocol.LOGIN_RESP, new IHttpListener() {

            @Override
            public void response(boolean result, IPR reader, String notes) {
                // Generic failure text used unless a parsed response supplies its own message.
                String errMsg = ResourceUtils.getString(getActivity(), "toastmsg_login_fail");
                if (result) {
                    ProtocolParser parser = new ProtocolParser();
                    LoginRespChunkParser loginRespChunkParser = new LoginRespChunkParser();
                    // Only the LOGIN_RESP chunk has a parser registered, so it is the only chunk
                    // this response handling reads.
                    parser.addChunkParser(NPSdkProtocol.LOGIN_RESP, loginRespChunkParser);
                    try {
                        ProtocolData protocolData = parser.parse(reader.byteArray());
                        LoginRespChunk loginRespChunk = (LoginRespChunk) protocolData.get(NPSdkProtocol.LOGIN_RESP);
                        // A response with no login chunk, or one that parsing rejects, is a
                        // login error with the generic text.
                        if (loginRespChunk != null) {
                            // The server message replaces the generic text even when it is null or
                            // empty; the LOGIN_ERROR handler substitutes the generic text again in
                            // that case.
                            errMsg = loginRespChunk.msg;
                            LogHelper.log("quickLogin #result=" + loginRespChunk.result + ", #msg=" + errMsg);
                            LogHelper.log("quickLogin #userId=" + loginRespChunk.userId + ", #verified=" + loginRespChunk.verified
                                    + ", #sessionId=" + loginRespChunk.sessionId);
                            // 自动登陆成功
                            if (loginRespChunk.result == 0) {
                                // Login type is set to 5 here, and the check below tests that
                                // value before saving guest credentials.
                                UserInfo.setLoginType(5);
                                UserInfo.setSessionId(loginRespChunk.sessionId);
                                UserInfo.setUserId(loginRespChunk.userId);
                                UserInfo.setVerified(loginRespChunk.verified);// 是否实名认证
                                UserInfo.setUserName(loginRespChunk.userName);
                                UserInfo.setExpireAt(loginRespChunk.expireAt);
                                UserInfo.setTicket(loginRespChunk.ticket);
                                UserInfo.setLoginTime(System.currentTimeMillis());

                                UserInfo.setAccount(loginRespChunk.account);
                                UserInfo.setAvatarUrl(loginRespChunk.avatar);

                                // History is updated from the user center's account list before
                                // the current account is recorded.
                                AccountUtil.updateHistoryAccount(getActivity(),NPUserCenter.instance().accountList);
                                AccountUtil.recordAccount(getActivity(), true);
                                if (UserInfo.getLoginType() == 5){
                                    // The user id and session are saved both as guest name and
                                    // password and as a "userid,session" token, the same forms
                                    // onQuickLogin reads, so the next quick login reuses this
                                    // session.
                                    AccountUtil.recordGuestAccount(getActivity(), UserInfo.getUserId() + "", UserInfo.getSessionId());
                                    GuestAccountUtils.saveGuestToken(getActivity(),UserInfo.getUserId()+ "," + UserInfo.getSessionId());
                                }
                                // Each outcome goes through mHandler, so dialog and listener work
                                // runs on the handler's thread rather than on the thread that
                                // invoked this callback.
                                sendMessage(LOGIN_SUCCESS,ResourceUtils.getString(getActivity(), "toastmsg_user_logined"));
                            } else {
                                sendMessage(LOGIN_ERROR,errMsg);
                            }
                        } else {
                            sendMessage(LOGIN_ERROR,errMsg);
                        }
                    } catch (ProtocolException e) {
                        e.printStackTrace();
                        sendMessage(LOGIN_ERROR,errMsg);
                    }
                } else {
                    // Every failed request posts NETWORK_ERROR. Only the note "networkerror"
                    // changes the attached text, and the handler does not read that text for this
                    // code.
                    if (notes != null && notes.equals("networkerror")) {
                        sendMessage(NETWORK_ERROR,ResourceUtils.getString(getActivity(), "toastmsg_network_error"));
                    } else {
                        sendMessage(NETWORK_ERROR,errMsg);
                    }
                }
            }
        });
    }

    /**
     * Packs the outcome code and text into a Message for mHandler.
     */
    private void sendMessage(int what, String error){
        Message msg = new Message();
        msg.what = what;
        msg.obj = error;
        mHandler.sendMessage(msg);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this fragment.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOGIN_SUCCESS:
						// Success first broadcasts the exit action, dismissing open fragments for
						// this app id, then falls through into the shared post-login steps.
						Intent intent_exi = new Intent();
						intent_exi.setAction("ExitFragment_" + IUtils.getMiddleAppid());
						if (getActivity() != null) {
							getActivity().sendBroadcast(intent_exi);
						}
                    // falls through to the post-login handling
                case QUICK_REG_SUCCESS:
                    // The steps below need the activity for preferences and fragment managers, so
                    // a detached fragment stops here.
                    if (getActivity() == null) return;
                    SharedPreferences sp = getActivity().getSharedPreferences("AgreeUserProtocol", Context.MODE_PRIVATE);
                    // Agreed versions are stored per user id. The default -1 means nothing was
                    // agreed, so it differs from any current version other than -1.
                    long lastProtocolVersion = sp.getLong(String.valueOf(UserInfo.getUserId()),-1);
                    LogHelper.log("lastProtocolVersion = " + lastProtocolVersion);
                    LogHelper.log("currentProtocolVersion = " + LoginInfo.mAgreeMentVersion);

                    SharedPreferences sp_private = getActivity().getSharedPreferences("AgreeUserPrivate", Context.MODE_PRIVATE);
                    long lastPrivateVersion = sp_private.getLong(String.valueOf(UserInfo.getUserId()),-1);

                    // Both the protocol and the privacy versions must match the current ones;
                    // otherwise the agreement dialog is shown with the user id as its argument.
                    if (lastProtocolVersion == LoginInfo.mAgreeMentVersion && lastPrivateVersion == LoginInfo.mPrivacyVersion){
                        // The real-name dialog is shown when LoginInfo.isRealNameAuth is 2 and the
                        // user's verified value is 0.
                        if (LoginInfo.isRealNameAuth == 2 && UserInfo.getVerified() == 0) {
                            NeRealNameAuthFragment realNameAuthFragment = new NeRealNameAuthFragment();
                            FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
                            transaction.add(realNameAuthFragment, "NeRealNameAuthFragment");
                            transaction.commitAllowingStateLoss();
                        } else {
                            NPUserInfo userinfo = new NPUserInfo(UserInfo.getUserId(), UserInfo.getUserName(),
                                    UserInfo.getSessionId(), UserInfo.getExtend());
                            SharedPreferences Announcement = getActivity().getSharedPreferences("Announcement", Activity.MODE_PRIVATE);
                            // The flag defaults to true. A stored false is reset to true and the
                            // announcement is shown, so each false stored for a user forces one
                            // showing.
                            boolean showAnnouncement = Announcement.getBoolean(String.valueOf(UserInfo.getUserId()), true);
                            if(!showAnnouncement){
                                Announcement.edit().putBoolean(String.valueOf(UserInfo.getUserId()),true).apply();
                                NeAnnouncementFragment announcementFragment = new NeAnnouncementFragment();
                                announcementFragment.show(getActivity().getFragmentManager(), "NeAnnouncementFragment");
                            }else{
                                SharedPreferences spVersion = getActivity().getSharedPreferences("AnnouncementVersion", Activity.MODE_PRIVATE);
                                long lastAnnouncementVersion = spVersion.getLong(String.valueOf(UserInfo.getUserId()),-1);
                                // A current announcement version that differs from the stored one
                                // is shown, unless the current version is -1.
                                if(LoginInfo.mAnnouncementVersion != lastAnnouncementVersion && LoginInfo.mAnnouncementVersion != -1){
                                    NeAnnouncementFragment announcementFragment = new NeAnnouncementFragment();
                                    announcementFragment.show(getActivity().getFragmentManager(), "NeAnnouncementFragment");
                                }else{
                                    switch (LoginInfo.mAnnouncementType){
                                        case 1://公告每日首次以弹窗形式展示
                                            // The last shown time defaults to 0. When
                                            // ToolUtils.isYeasterDay returns true for it and now,
                                            // the time is updated to now and the announcement is
                                            // shown.
                                            SharedPreferences spTime = getActivity().getSharedPreferences("AnnouncementTime", Activity.MODE_PRIVATE);
                                            long lastTime = spTime.getLong(String.valueOf(UserInfo.getUserId()), 0);
                                            boolean showFrame = ToolUtils.isYeasterDay(lastTime,System.currentTimeMillis());
                                            if(showFrame) {
                                                spTime.edit().putLong(String.valueOf(UserInfo.getUserId()),System.currentTimeMillis()).apply();
                                                //弹窗公告
                                                NeAnnouncementFragment announcementFragment = new NeAnnouncementFragment();
                                                announcementFragment.show(getActivity().getFragmentManager(), "NeAnnouncementFragment");
                                            } else {
                                                // Guest prompt rule, repeated in the cases below:
                                                // login type 5 and either no prompt time stored (-1)
                                                // or ToolUtils.isLoginPrompt returning true for it
                                                // and now.
                                                SharedPreferences spLoginPrompt = getActivity().getSharedPreferences("LoginPrompt", Activity.MODE_PRIVATE);
                                                long LoginPromptTime = spLoginPrompt.getLong(String.valueOf(UserInfo.getUserId()), -1);
                                                if(UserInfo.getLoginType() == 5 && (LoginPromptTime == -1 || ToolUtils.isLoginPrompt(LoginPromptTime,System.currentTimeMillis()))){
                                                    //疑似游客登陆弹窗提示
                                                    NeLoginPromptFragment loginPromptFragment = new NeLoginPromptFragment();
                                                    loginPromptFragment.show(getFragmentManager(), "NeAnnouncementFragment");
                                                }else{
                                                    // Final success path, also used in the cases below:
                                                    // set the login flag, pass the user info to the
                                                    // login listener, show the toast, then close all
                                                    // fragments for this app id.
                                                    IUtils.setLoginFlag(true);//已登陆
                                                    NPUserInfo userinfo1 = new NPUserInfo(UserInfo.getUserId(), UserInfo.getUserName(),
                                                            UserInfo.getSessionId(), UserInfo.getExtend());
                                                    NPUserCenter.instance().getLoginListener().loginSuccess(userinfo1);
                                                    ToastUtils.getInstance(getActivity()).show();
                                                    close();
                                                }
                                            }
                                            break;

                                        case 2://公告每次登陆时以弹窗形式展示
                                            // Type 2 shows the announcement on every pass and
                                            // stores nothing.
                                            NeAnnouncementFragment announcementFragment = new NeAnnouncementFragment();
                                            announcementFragment.show(getActivity().getFragmentManager(), "NeAnnouncementFragment");
                                            break;

                                        case 3://公告关闭时不在弹出该公告
                                            SharedPreferences spCloseAnnount = getActivity().getSharedPreferences("closeAnnount", Activity.MODE_PRIVATE);
                                            // Defaults to false, so the announcement keeps showing
                                            // until a true value is stored for this user.
                                            boolean closeAnnount = spCloseAnnount.getBoolean(String.valueOf(UserInfo.getUserId()),false);
                                            if(!closeAnnount){
                                                NeAnnouncementFragment neAnnouncementFragment = new NeAnnouncementFragment();
                                                neAnnouncementFragment.show(getActivity().getFragmentManager(), "NeAnnouncementFragment");
                                            }else{
                                                SharedPreferences spLoginPrompt = getActivity().getSharedPreferences("LoginPrompt", Activity.MODE_PRIVATE);
                                                long LoginPromptTime = spLoginPrompt.getLong(String.valueOf(UserInfo.getUserId()), -1);
                                                if(UserInfo.getLoginType() == 5 && (LoginPromptTime == -1 || ToolUtils.isLoginPrompt(LoginPromptTime,System.currentTimeMillis()))){
                                                    //疑似游客登陆弹窗提示
                                                    NeLoginPromptFragment loginPromptFragment = new NeLoginPromptFragment();
                                                    loginPromptFragment.show(getFragmentManager(), "NeAnnouncementFragment");
                                                }else{
                                                    IUtils.setLoginFlag(true);//已登陆
                                                    NPUserInfo userinfo1 = new NPUserInfo(UserInfo.getUserId(), UserInfo.getUserName(),
                                                            UserInfo.getSessionId(), UserInfo.getExtend());
                                                    NPUserCenter.instance().getLoginListener().loginSuccess(userinfo1);
                                                    ToastUtils.getInstance(getActivity()).show();
                                                    close();
                                                }
                                            }
                                            break;

                                        default:
                                            // Any other announcement type skips the announcement
                                            // and goes straight to the guest prompt check or to
                                            // success.
                                            SharedPreferences spLoginPrompt = getActivity().getSharedPreferences("LoginPrompt", Activity.MODE_PRIVATE);
                                            long LoginPromptTime = spLoginPrompt.getLong(String.valueOf(UserInfo.getUserId()), -1);
                                            if(UserInfo.getLoginType() == 5 && (LoginPromptTime == -1 || ToolUtils.isLoginPrompt(LoginPromptTime,System.currentTimeMillis()))){
                                                //疑似游客登陆弹窗提示
                                                NeLoginPromptFragment loginPromptFragment = new NeLoginPromptFragment();
                                                loginPromptFragment.show(getFragmentManager(), "NeAnnouncementFragment");
                                            }else{
                                                IUtils.setLoginFlag(true);//已登陆
                                                NPUserInfo userinfo1 = new NPUserInfo(UserInfo.getUserId(), UserInfo.getUserName(),
                                                        UserInfo.getSessionId(), UserInfo.getExtend());
                                                NPUserCenter.instance().getLoginListener().loginSuccess(userinfo1);
                                                ToastUtils.getInstance(getActivity()).show();
                                                close();
                                            }
                                            break;
                                    }

                                }

                            }
                        }
                    }else{
                        //用户协议弹窗
                        NeUserProtocolSureFragment userProtocolFragment = new NeUserProtocolSureFragment();
                        Bundle bundle = new Bundle();
                        // The user id is passed as a string argument to the agreement dialog.
                        bundle.putString("userId", String.valueOf(UserInfo.getUserId()));
                        userProtocolFragment.setArguments(bundle);
                        userProtocolFragment.show(getFragmentManager(), "NeUserProtocolSureFragment");
                    }
                    break;
                case LOGIN_ERROR:
                case QUICK_REG_ERROR:
                    String errorMsg = (String) msg.obj;
                    // A null or empty message, for example from a response with no text, is
                    // replaced by the generic failure text.
                    if(errorMsg == null || errorMsg.isEmpty()){
                        errorMsg=ResourceUtils.getString(getActivity(), "toastmsg_login_fail");
                    }
                    // After the failure is reported to the listener, the login screen is opened
                    // again with an empty name, the stored guest password and mode 5.
                    NPUserCenter.instance().getLoginListener().loginFail(errorMsg);
                    String session = AccountUtil.getGuestPwd(getActivity());
                    BoltrendLoginUtils.getInstance().onLogin(getActivity(), "", session, 5);
                    break;
                case NETWORK_ERROR:
                    // The toast always shows the network error text, whatever text came with the
                    // message.
                    Toast.makeText(getActivity(),
                            ResourceUtils.getString(getActivity(), "toastmsg_network_error"),
                            Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        };
    };
}
