/*
 * Shows a modal dialog asking the user to accept the user protocol and privacy policy before login
 * finishes, and sends the agree or cancel choice onward. Agreeing saves the accepted protocol and
 * privacy versions under the user id passed in the arguments. It then picks the next step from
 * LoginInfo and UserInfo statics: a real-name dialog, an announcement, a login prompt, or a direct
 * loginSuccess. Cancelling reports loginFail and broadcasts close requests. Both outcomes read and
 * write per-user flags in several SharedPreferences files, keyed by the user id as a string.
 */
package com.netease.npsdk.sh.protocol;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.sh.login.NeAnnouncementFragment;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.profile.NeUserHelpActivity;
import com.netease.npsdk.sh.tool.AccountUtil;
import com.netease.npsdk.sh.tool.ToastUtils;
import com.netease.npsdk.sh.tool.ToolUtils;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.NPUserInfo;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

/**
 * Views and resource ids are looked up by name through ResourceUtils at runtime, so no R constants
 * are used anywhere in this class.
 */
public class NeUserProtocolSureFragment extends BaseFragment implements View.OnClickListener {

    private Button btn_agree;
    private Button btn_cancle;
    /**
     * Key for the agreement preferences; set from the "userId" argument, which may differ from
     * UserInfo.getUserId() used for the announcement keys below.
     */
    private String uid="";

    @Override
    public View onCreateView(LayoutInflater inflater , ViewGroup container,Bundle savedInstanceState){
        super.onCreateView(inflater,container,savedInstanceState);
        LogHelper.log("NeUserProtocolFragment onCreateView");
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity() , "ne_sh_user_protocol_sure"), container);
        // Together with the key listener below, this keeps the dialog open until a button is
        // pressed: outside taps are ignored and back is consumed.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true swallows the back key so it never reaches the dialog's default
                // cancel handling; all other keys pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false; //默认返回 false
                }
            }

        });
        // The fragment must be created with an arguments bundle containing "userId" before it is
        // shown; getArguments() is not checked for null here.
        uid = getArguments().getString("userId");
        initView(view);
        return view;
    }

    /**
     * Registers this fragment as click listener on both buttons and both protocol links; onClick
     * tells them apart by resolved id.
     */
    private void initView(View view) {
        LogHelper.log("NeUserProtocolFragment initView");
        btn_agree=view.findViewById(ResourceUtils.getResourceId(getActivity() , "btn_agree"));
        btn_agree.setOnClickListener(this);
        btn_cancle=view.findViewById(ResourceUtils.getResourceId(getActivity() , "btn_cancle"));
        btn_cancle.setOnClickListener(this);
        TextView tvProtocol=view.findViewById(ResourceUtils.getResourceId(getActivity(),"show_protocol"));
        tvProtocol.setOnClickListener(this);
        TextView tvPrivate=view.findViewById(ResourceUtils.getResourceId(getActivity(),"show_private"));
        tvPrivate.setOnClickListener(this);
    }

    /**
     * Records the agreed protocol version per user in "AgreeUserProtocol"; apply() writes
     * asynchronously, so a later read on the same SharedPreferences sees the value at once even
     * before it reaches disk.
     */
    public void modifyAgreeStatus(String userId,long version) {
        SharedPreferences sp = getActivity().getSharedPreferences("AgreeUserProtocol", Context.MODE_PRIVATE);
        sp.edit().putLong(userId, version).apply();
    }

    @Override
    public void onClick(View v) {
        // Each branch re-resolves the named id and compares it with the clicked view's id,
        // checking agree, then cancel, then the two links.
        int id = v.getId();
        if (id==ResourceUtils.getResourceId(getActivity() , "btn_agree")) {
            // Built once before branching so every success path passes the same snapshot of the
            // current UserInfo fields to loginSuccess.
            NPUserInfo userInfo = new NPUserInfo(UserInfo.getUserId(), UserInfo.getUserName(), UserInfo.getSessionId(), UserInfo.getExtend());
            modifyAgreeStatus(uid,LoginInfo.mAgreeMentVersion);
            //同意隐私协议成功后保存隐私协议同意版本号
            SharedPreferences sp_private = getActivity().getSharedPreferences("AgreeUserPrivate", Context.MODE_PRIVATE);
            sp_private.edit().putLong(uid,LoginInfo.mPrivacyVersion).apply();
            // Real-name verification takes priority over announcements: when
            // LoginInfo.isRealNameAuth is 2 and the user is unverified (getVerified() is 0),
            // NeRealNameAuthFragment is added and none of the announcement logic runs.
            if (LoginInfo.isRealNameAuth==2&&UserInfo.getVerified()==0){
                NeRealNameAuthFragment realNameAuthFragment = new NeRealNameAuthFragment();
                FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
                transaction.add(realNameAuthFragment, "NeRealNameAuthFragment");
                transaction.commitAllowingStateLoss();
            }else {
            SharedPreferences Announcement = getActivity().getSharedPreferences("Announcement", Context.MODE_PRIVATE);
            //判断第一次启动逻辑
            boolean showAnnouncement = Announcement.getBoolean(String.valueOf(UserInfo.getUserId()), true);
            // The stored flag defaults to true, so this branch runs only when a false value was
            // written for this user earlier; it resets the flag to true and always shows the
            // announcement in place of this dialog.
            if (!showAnnouncement) {//不是首次登陆
                Announcement.edit().putBoolean(String.valueOf(UserInfo.getUserId()), true).apply();
                NeAnnouncementFragment announcementFragment = new NeAnnouncementFragment();
                announcementFragment.show(getActivity().getFragmentManager(), "NeAnnouncementFragment");
                dismissAllowingStateLoss();

            } else {//是首次登陆
                SharedPreferences spVersion = getActivity().getSharedPreferences("AnnouncementVersion", Context.MODE_PRIVATE);
                // -1 is the default when no version was ever stored for this user; this class only
                // reads this file and never writes it.
                long lastAnnouncementVersion = spVersion.getLong(String.valueOf(UserInfo.getUserId()), -1);
                // Example: stored -1, server version 3, so the announcement shows. Server version
                // -1 means there is no announcement, and this always falls through to the type
                // switch.
                if (LoginInfo.mAnnouncementVersion != lastAnnouncementVersion && LoginInfo.mAnnouncementVersion!=-1) {//弹出公告
                    NeAnnouncementFragment announcementFragment = new NeAnnouncementFragment();
                    announcementFragment.show(getActivity().getFragmentManager(), "NeAnnouncementFragment");
                } else {//不弹公告
                    // The announcement type picks the rule used when the version did not change: 3
                    // checks a per-user close flag, 1 checks a stored time, 2 always shows, and
                    // any other value goes to the login prompt check.
                    switch (LoginInfo.mAnnouncementType) {
                        case 3:
                            SharedPreferences spCloseAnnount = getActivity().getSharedPreferences("closeAnnount", Context.MODE_PRIVATE);
                            // Defaults to false, so a user with no stored flag sees the
                            // announcement.
                            boolean closeAnnount = spCloseAnnount.getBoolean(String.valueOf(UserInfo.getUserId()), false);
                            if (!closeAnnount) {
                                NeAnnouncementFragment neAnnouncementFragment = new NeAnnouncementFragment();
                                neAnnouncementFragment.show(getActivity().getFragmentManager(), "NeAnnouncementFragment");
                            } else {
                                // Direct success path: marks the login flag, notifies the
                                // listener, shows the toast, then close().
                                IUtils.setLoginFlag(true);
                                NPUserCenter.instance().getLoginListener().loginSuccess(userInfo);
                                ToastUtils.getInstance(getActivity()).show();
                                close();
                            }

                            break;

                        case 1:
                            SharedPreferences spTime = getActivity().getSharedPreferences("AnnouncementTime", Context.MODE_PRIVATE);
                            // 0 when no time was stored, passed as-is to ToolUtils.isYeasterDay
                            // together with the current time; a true result shows the
                            // announcement.
                            long lastTime = spTime.getLong(String.valueOf(UserInfo.getUserId()), 0);
                            LogHelper.log("lastTime+++++++++++" + lastTime);
                            LogHelper.log("spTime+++++++++++" + System.currentTimeMillis());
                            LogHelper.log("isYeasterDay+++++++++++" + ToolUtils.isYeasterDay(lastTime, System.currentTimeMillis()));
                            if (ToolUtils.isYeasterDay(lastTime, System.currentTimeMillis())) {
                                NeAnnouncementFragment announcementFragment = new NeAnnouncementFragment();
                                announcementFragment.show(getActivity().getFragmentManager(), "NeAnnouncementFragment");
                            } else {
                                IUtils.setLoginFlag(true);
                                NPUserCenter.instance().getLoginListener().loginSuccess(userInfo);
                                ToastUtils.getInstance(getActivity()).show();
                                close();
                            }

                            break;
                        case 2:
                            // Type 2 shows the announcement on every agree, without reading any
                            // stored state.
                            NeAnnouncementFragment announcementFragment = new NeAnnouncementFragment();
                            announcementFragment.show(getActivity().getFragmentManager(), "NeAnnouncementFragment");
                            break;
                        default:
                            //游客登录时，按提示时间显示游客弹窗，否则直接登录成功
                            SharedPreferences spLoginPrompt = getActivity().getSharedPreferences("LoginPrompt", Context.MODE_PRIVATE);
                            // -1 means no prompt time was stored for this user; the condition
                            // below treats that as "prompt now" without calling isLoginPrompt.
                            long LoginPromptTime = spLoginPrompt.getLong(String.valueOf(UserInfo.getUserId()), -1);
                            LogHelper.log("ToolUtils.isLoginPrompt(LoginPromptTime,System.currentTimeMillis()))+++" + ToolUtils.isLoginPrompt(LoginPromptTime, System.currentTimeMillis()));
                            // The prompt is shown only for login type 5; for any other type, or
                            // when isLoginPrompt returns false, login succeeds directly.
                            if (UserInfo.getLoginType() == 5 && ((LoginPromptTime == -1) ? true : ToolUtils.isLoginPrompt(LoginPromptTime, System.currentTimeMillis()))) {//游客弹窗
                                NeLoginPromptFragment loginPromptFragment = new NeLoginPromptFragment();
                                // The prompt fragment is shown under the "NeAnnouncementFragment"
                                // tag, the same tag the announcement dialogs use.
                                loginPromptFragment.show(getActivity().getFragmentManager(), "NeAnnouncementFragment");
                            } else {
                                IUtils.setLoginFlag(true);
                                NPUserCenter.instance().getLoginListener().loginSuccess(userInfo);
                                ToastUtils.getInstance(getActivity()).show();
                                Intent intent = new Intent();
                                // Tells the login screens of this app id to close after a direct
                                // success.
                                intent.setAction("ExitFragment_" + IUtils.getMiddleAppid());
                                getActivity().sendBroadcast(intent);
                            }
                            break;

                    }

                }
                // Every branch under the "first login" path dismisses this dialog.
                dismissAllowingStateLoss();
            }
            }
        } else if (id== ResourceUtils.getResourceId(getActivity() , "btn_cancle")) {
            // Cancel clears the login flag and records the account with false before reporting
            // failure, so listeners see the failure after local state is updated.
            IUtils.setLoginFlag(false);
            AccountUtil.recordAccount(getActivity(), false);
            // "cancle_user_protocol" is the failure reason string passed to the login listener.
            NPUserCenter.instance().getLoginListener().loginFail("cancle_user_protocol");

            // Two broadcasts follow: one scoped to this app id to close login screens, and a fixed
            // "CLOSE_WX" action.
            Intent intent_exit = new Intent();
            intent_exit.setAction("ExitFragment_" + IUtils.getMiddleAppid());
            getActivity().sendBroadcast(intent_exit);

            Intent intent = new Intent();
            intent.setAction("CLOSE_WX");
            getActivity().sendBroadcast(intent);

            dismissAllowingStateLoss();
        } else if (ResourceUtils.getResourceId(getActivity(),"show_protocol")==id){
            // The protocol and privacy links open NeUserHelpActivity with a boolean extra choosing
            // the page; this dialog stays open so the user can still agree or cancel.
            Intent intent=new Intent(getActivity(), NeUserHelpActivity.class);
            intent.putExtra("protocol",true);
            startActivity(intent);
        } else if (ResourceUtils.getResourceId(getActivity(),"show_private")==id){
            Intent intent=new Intent(getActivity(), NeUserHelpActivity.class);
            intent.putExtra("private",true);
            startActivity(intent);
        }
    }


}
