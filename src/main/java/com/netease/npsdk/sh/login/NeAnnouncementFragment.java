package com.netease.npsdk.sh.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.protocol.NeLoginPromptFragment;
import com.netease.npsdk.sh.tool.ToastUtils;
import com.netease.npsdk.sh.tool.ToolUtils;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.NPUserInfo;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.ResourceUtils;

/**
 * The announcement the login config names (LoginInfo.mAnnouncementUrl), shown after a login. It
 * stores for the user what the post-login chain reads back: the version and time it was shown
 * ("AnnouncementVersion", "AnnouncementTime") and, once closed, "closeAnnount". Closing it ends the
 * login as the chain does: the guest bind prompt for a guest who is due one, else login success.
 */
public class NeAnnouncementFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_announcement_fragment"), container);
        // Every record is keyed by user id, so each account on the device keeps its own.
        String uid = String.valueOf(UserInfo.getUserId());
        // Version and time are written when the page is shown, not when it is closed, so they hold
        // even if it is never closed.
        getActivity().getSharedPreferences("AnnouncementVersion", Context.MODE_PRIVATE).edit().putLong(uid, LoginInfo.mAnnouncementVersion).apply();
        getActivity().getSharedPreferences("AnnouncementTime", Context.MODE_PRIVATE).edit().putLong(uid, System.currentTimeMillis()).apply();
        ((WebView) view.findViewById(ResourceUtils.getResourceId(getActivity(), "announcement"))).loadUrl(LoginInfo.mAnnouncementUrl);
        view.findViewById(ResourceUtils.getResourceId(getActivity(), "close")).setOnClickListener(this);
        return view;
    }

    @Override
    public void onNoDoubleClick(View v) {
        String uid = String.valueOf(UserInfo.getUserId());
        getActivity().getSharedPreferences("closeAnnount", Context.MODE_PRIVATE).edit().putBoolean(uid, true).apply();
        SharedPreferences spLoginPrompt = getActivity().getSharedPreferences("LoginPrompt", Context.MODE_PRIVATE);
        // -1 means no prompt time is stored for this user, which counts as due.
        long loginPromptTime = spLoginPrompt.getLong(uid, -1);
        // Only login type 5 gets the bind prompt, and only when it was never shown or
        // ToolUtils.isLoginPrompt finds it due again.
        if (UserInfo.getLoginType() == 5 && (loginPromptTime == -1 || ToolUtils.isLoginPrompt(loginPromptTime, System.currentTimeMillis()))) {
            // loginSuccess is not called in this branch; the prompt takes over the rest of the
            // login.
            dismissAllowingStateLoss();
            new NeLoginPromptFragment().show(getActivity().getFragmentManager(), "NeLoginPromptFragment");
        } else {
            // The flag is set before loginSuccess, so close handlers that check it, like
            // VerifyCodeFragment's, skip loginUiClose.
            IUtils.setLoginFlag(true);
            NPUserCenter.instance().getLoginListener().loginSuccess(new NPUserInfo(UserInfo.getUserId(), UserInfo.getUserName(),
                    UserInfo.getSessionId(), UserInfo.getExtend()));
            ToastUtils.getInstance(getActivity()).show();
            close();
        }
    }
}
