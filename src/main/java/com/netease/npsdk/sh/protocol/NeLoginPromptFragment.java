/*
 * Shows a dialog during login that offers to bind the account. When either button is pressed, it
 * records the current time in the LoginPrompt SharedPreferences under the user id, which
 * NeHaveRealNameAuthFragment reads to decide whether to show the prompt again. Both buttons report
 * login success to the listener and show the toast. The close view then just closes the dialog,
 * while the bind button opens NeWebViewActivity on the register URL in bind mode, with a page
 * template chosen from the current region and the login types offered.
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

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.sh.login.NeWebViewActivity;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.login.bean.LoginType;
import com.netease.npsdk.sh.tool.ToastUtils;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.NPUserInfo;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

/**
 * 登录弹框提示窗
 *
 * Prompt to bind the account; both close and bind finish the login and store the time the
 * prompt was shown.
 */
public class NeLoginPromptFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout imClose;
    private Button btnBind;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LogHelper.log("NeLoginPromptFragment onCreateView");
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_bind_alert_fragment"), container);
        this.getDialog().setCanceledOnTouchOutside(false);
        // 设置点击回退键不消失
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming the back key keeps the dialog open until one of its buttons is used.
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
        imClose = view.findViewById(ResourceUtils.getResourceId(getActivity(), "close"));
        imClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The time is stored before login is reported, so the next check in
                // NeHaveRealNameAuthFragment sees this prompt as already shown.
                modifyAgreeStatus(String.valueOf(UserInfo.getUserId()), System.currentTimeMillis());
                IUtils.setLoginFlag(true);
                NPUserInfo userinfo = new NPUserInfo(UserInfo.getUserId(), UserInfo.getUserName(), UserInfo.getSessionId(), UserInfo.getExtend());
                NPUserCenter.instance().getLoginListener().loginSuccess(userinfo);
                ToastUtils.getInstance(getActivity()).show();
                close();
            }
        });

        btnBind = view.findViewById(ResourceUtils.getResourceId(getActivity(), "bind"));
        btnBind.setOnClickListener(this);

    }

    /**
     * Overwrites any earlier time for the same user id; commit writes synchronously and its
     * boolean result is ignored.
     */
    public void modifyAgreeStatus(String userId, long time) {
        SharedPreferences sp = getActivity().getSharedPreferences("LoginPrompt", getActivity().MODE_PRIVATE);
        sp.edit().putLong(userId, time).commit();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Only the bind button reaches this method; the close view has its own listener set in
        // initView.
        if (viewId == ResourceUtils.getResourceId(getActivity(), "bind")) {
            //记录提示时间
            modifyAgreeStatus(String.valueOf(UserInfo.getUserId()), System.currentTimeMillis());
            IUtils.setLoginFlag(true);
            NPUserInfo userinfo = new NPUserInfo(UserInfo.getUserId(), UserInfo.getUserName(), UserInfo.getSessionId(), UserInfo.getExtend());
            NPUserCenter.instance().getLoginListener().loginSuccess(userinfo);
            ToastUtils.getInstance(getActivity()).show();
            Intent intent = new Intent(getActivity(), NeWebViewActivity.class);
            // NPConst.IS_EMAIL_LOGIN is a shared static flag, cleared here before the web view
            // opens.
            NPConst.IS_EMAIL_LOGIN = false;
            intent.putExtra("url", NPConst.REGISTER_URL);
            intent.putExtra("type", "mobile");
            boolean isHave = false;
            // For region 0 the wanted login type value is 3, and for region 1 it is 1; any other
            // region, or an empty mListLoginTypes, leaves isHave false. Each loop stops at the
            // first match, so isHave ends true exactly when the wanted type appears anywhere in
            // the list.
            switch (LoginInfo.mRegion) {
                case 0:
                    for (LoginType type : LoginInfo.mListLoginTypes) {
                        LogHelper.log("type+++++++++" + type.getType());
                        LogHelper.log("type1+++++++++3");
                        if (type.getType() == 3) {
                            isHave = true;
                            break;
                        } else {
                            isHave = false;
                        }
                    }
                    break;
                case 1:
                    for (LoginType type : LoginInfo.mListLoginTypes) {
                        if (type.getType() == 1) {
                            isHave = true;
                            break;
                        } else {
                            isHave = false;
                        }
                    }

                    break;
            }
            // Example: region 1 with login types [2, 1] finds 1 and uses template 1, while region
            // 0 with [1, 2] finds no 3 and uses template 3.
            if (isHave) {
                intent.putExtra("template", 1);
            } else {
                intent.putExtra("template", 3);
            }

            intent.putExtra("bind", 1);
            startActivity(intent);
            // The dialog closes after the activity is started, so the user is left in the web
            // view.
            close();
        }

    }

}
