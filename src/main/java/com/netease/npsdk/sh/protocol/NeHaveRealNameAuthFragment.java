/*
 * Decides what the user sees next during login when either button of this dialog is pressed: the
 * announcement dialog, the bind prompt dialog, or a finished login reported to the login listener.
 * The decision reads per-user flags and timestamps from several SharedPreferences files keyed by
 * the user id, together with the static LoginInfo announcement version and type for the current
 * login. onCreateView inflates the layout and blocks outside touches and the back key. It then
 * calls initView, which routes both buttons to this fragment so presses arrive in onNoDoubleClick.
 */
package com.netease.npsdk.sh.protocol;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.sh.login.NeAnnouncementFragment;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.tool.ToastUtils;
import com.netease.npsdk.sh.tool.ToolUtils;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.NPUserInfo;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

/**
 * 提示窗口
 *
 * Dialog shown after login once real-name verification is already on record; either button
 * continues to the announcement, bind prompt or login success.
 */
public class NeHaveRealNameAuthFragment extends BaseFragment {

    private Button btnOk;
    private RelativeLayout imClose;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_have_real_name_auth"), container);
        this.getDialog().setCanceledOnTouchOutside(false);
        // 设置点击回退键不消失
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for the back key consumes it on both key down and key up, so the
                // dialog can only be left through its two buttons; every other key is passed on by
                // returning false.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        this.getDialog().setCanceledOnTouchOutside(false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // Both views are routed to onNoDoubleClick, which handles them the same way, so closing
        // the dialog still runs the rest of the login flow.
        btnOk = view.findViewById(ResourceUtils.getResourceId(getActivity(), "btn_agree"));
        imClose = view.findViewById(ResourceUtils.getResourceId(getActivity(), "close"));
        btnOk.setOnClickListener(this);
        imClose.setOnClickListener(this);

    }

    @Override
    public void onNoDoubleClick(View v) {
        int viewId = v.getId();
        if (viewId == ResourceUtils.getResourceId(getActivity(), "btn_agree")
                || viewId == ResourceUtils.getResourceId(getActivity(), "close")) {
            // Built from the static session fields before branching; it is only passed on in the
            // branches that complete login, not when another dialog takes over.
            NPUserInfo userinfo = new NPUserInfo(UserInfo.getUserId(), UserInfo.getUserName(), UserInfo.getSessionId(), UserInfo.getExtend());
            //判断是否要显示公告
            SharedPreferences spAnnouncement = getActivity().getSharedPreferences("Announcement", getActivity().MODE_PRIVATE);
            // A missing entry reads as true, so a user with no record skips this branch. Only an
            // explicit false forces the announcement, and the flag is reset to true at once, so it
            // forces it a single time.
            boolean isShow = spAnnouncement.getBoolean(String.valueOf(UserInfo.getUserId()), true);
            if (!isShow) {
                spAnnouncement.edit().putBoolean(String.valueOf(UserInfo.getUserId()), true).commit();
                NeAnnouncementFragment announcementFragment = new NeAnnouncementFragment();
                announcementFragment.show(getActivity().getFragmentManager(), "NeAnnouncementFragment");
            } else {
                SharedPreferences spVersion = getActivity().getSharedPreferences("AnnouncementVersion", getActivity().MODE_PRIVATE);
                // Defaults to -1 when no version was stored for this user; this class only reads
                // this file.
                long lastVersion = spVersion.getLong(String.valueOf(UserInfo.getUserId()), -1);
                // A server version of -1 never triggers the announcement here. Example: server
                // version 5 with stored -1 or 4 shows it, while server version 5 with stored 5, or
                // server version -1, falls through to the type switch.
                if (LoginInfo.mAnnouncementVersion != lastVersion && LoginInfo.mAnnouncementVersion != -1) {
                    NeAnnouncementFragment announcementFragment = new NeAnnouncementFragment();
                    announcementFragment.show(getActivity().getFragmentManager(), "NeAnnouncementFragment");
                } else {
                    // When the version has not changed, the announcement type picks the rule. Type
                    // 1 compares the last shown time, 2 shows it every time, 3 shows it until a
                    // close flag is set, and any other value goes on to the bind prompt check.
                    switch (LoginInfo.mAnnouncementType) {
                        case 1:
                            //先获取上次显示的时间，判断是否应该显示
                            SharedPreferences spTime = getActivity().getSharedPreferences("AnnouncementTime", getActivity().MODE_PRIVATE);
                            // A missing time reads as 0, and that value is handed to
                            // ToolUtils.isYeasterDay as the last shown moment; the outcome depends
                            // on that helper.
                            long lastTime = spTime.getLong(String.valueOf(UserInfo.getUserId()), 0);
                            LogHelper.log("lastTime+++++++++++" + lastTime);
                            LogHelper.log("spTime+++++++++++" + System.currentTimeMillis());
                            LogHelper.log("isYeasterDay+++++++++++" + ToolUtils.isYeasterDay(lastTime, System.currentTimeMillis()));
                            if (ToolUtils.isYeasterDay(lastTime, System.currentTimeMillis())) {
                                NeAnnouncementFragment announcementFragment = new NeAnnouncementFragment();
                                announcementFragment.show(getActivity().getFragmentManager(), "NeAnnouncementFragment");
                            } else {
                                // Completes login in place: set the login flag, notify the
                                // listener with the prepared user info, show the toast and close
                                // this dialog.
                                IUtils.setLoginFlag(true);
                                NPUserCenter.instance().getLoginListener().loginSuccess(userinfo);
                                ToastUtils.getInstance(getActivity()).show();
                                close();
                            }
                            break;
                        case 2:
                            NeAnnouncementFragment announcementFragment = new NeAnnouncementFragment();
                            announcementFragment.show(getActivity().getFragmentManager(), "NeAnnouncementFragment");
                            break;
                        case 3:
                            //未关闭过公告时弹出
                            SharedPreferences spCloseAnnount = getActivity().getSharedPreferences("closeAnnount", getActivity().MODE_PRIVATE);
                            // Defaults to false, so a user without a stored flag sees the
                            // announcement.
                            boolean isCloseAnnount = spCloseAnnount.getBoolean(String.valueOf(UserInfo.getUserId()), false);
                            if (!isCloseAnnount) {
                                NeAnnouncementFragment neAnnouncementFragment = new NeAnnouncementFragment();
                                neAnnouncementFragment.show(getActivity().getFragmentManager(), "NeAnnouncementFragment");
                            } else {
                                IUtils.setLoginFlag(true);
                                NPUserCenter.instance().getLoginListener().loginSuccess(userinfo);
                                ToastUtils.getInstance(getActivity()).show();
                                close();
                            }
                            break;
                        default:
                            //其他类型：游客登录时提示绑定
                            SharedPreferences spLoginPrompt = getActivity().getSharedPreferences("LoginPrompt", getActivity().MODE_PRIVATE);
                            // -1 means no prompt time is stored for this user;
                            // NeLoginPromptFragment writes the current time into this same file
                            // and key when either of its buttons is pressed.
                            long LoginPromptTime = spLoginPrompt.getLong(String.valueOf(UserInfo.getUserId()), -1);
                            LogHelper.log("ToolUtils.isLoginPrompt(LoginPromptTime,System.currentTimeMillis()))+++" + ToolUtils.isLoginPrompt(LoginPromptTime, System.currentTimeMillis()));
                            // The prompt appears only for login type 5, and then either when no
                            // time is stored or when ToolUtils.isLoginPrompt accepts the stored
                            // time against now; every other case finishes login directly.
                            if (UserInfo.getLoginType() == 5
                                    && (LoginPromptTime == -1
                                    || ToolUtils.isLoginPrompt(LoginPromptTime, System.currentTimeMillis()))) {
                                NeLoginPromptFragment loginPromptFragment = new NeLoginPromptFragment();
                                // Shown under the same tag string used for the announcement
                                // dialog.
                                loginPromptFragment.show(getActivity().getFragmentManager(), "NeAnnouncementFragment");
                            } else {
                                IUtils.setLoginFlag(true);
                                NPUserCenter.instance().getLoginListener().loginSuccess(userinfo);
                                ToastUtils.getInstance(getActivity()).show();
                                // Unlike the other success paths, this one does not call close();
                                // it sends a broadcast whose action is ExitFragment_ followed by
                                // the middle app id.
                                Intent intent = new Intent();
                                intent.setAction("ExitFragment_" + IUtils.getMiddleAppid());
                                getActivity().sendBroadcast(intent);
                            }
                            break;
                    }
                }
            }
        }
    }
}
