/*
 * Shows a confirmation dialog that NeRealNameAuthFragment opens when its close control is tapped,
 * with the form still open underneath. Cancel abandons the login: it clears the login flag,
 * records the account with false and reports loginFail with "not_real_name_auth" to the user
 * center's login listener. Agree and close dismiss only this dialog, which returns the user to the
 * form. As with the form, the back key and outside touches do not dismiss it.
 */
package com.netease.npsdk.sh.protocol;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.sh.tool.AccountUtil;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.ResourceUtils;

public class NeRealNameAuthNoCompleteFragment extends BaseFragment {

    private Button btnCancel;
    private Button btnAgree;
    private RelativeLayout imClose;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_real_name_auth_no_complete"), container);
        getDialog().setCanceledOnTouchOutside(false);
        // Swallow the back key so the dialog can't be dismissed with it
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                 KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        getDialog().setCanceledOnTouchOutside(false);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        // The ids "btn_cancle", "btn_agree" and "close" must match the layout's resource names
        // exactly, because lookup is by string.
        btnCancel = rootView.findViewById(ResourceUtils.getResourceId(getActivity(), "btn_cancle"));
        btnAgree = rootView.findViewById(ResourceUtils.getResourceId(getActivity(), "btn_agree"));
        imClose = rootView.findViewById(ResourceUtils.getResourceId(getActivity(), "close"));
        btnCancel.setOnClickListener(this);
        btnAgree.setOnClickListener(this);
        imClose.setOnClickListener(this);
    }

    @Override
    public void onNoDoubleClick(View v) {
        int id = v.getId();
        if (id == ResourceUtils.getResourceId(getActivity(), "btn_cancle")) {
            // Cancel path: close() is called first, then login state is cleared and the failure is
            // reported to the login listener.
            close();
            IUtils.setLoginFlag(false);
            AccountUtil.recordAccount(getActivity(), false);
            NPUserCenter.instance().getLoginListener().loginFail("not_real_name_auth");
        } else if (id == ResourceUtils.getResourceId(getActivity(), "btn_agree")) {
            // Agree and close both dismiss only this dialog; the real-name form beneath stays open
            // for input.
            dismissAllowingStateLoss();
        } else if (id == ResourceUtils.getResourceId(getActivity(), "close")) {
            dismissAllowingStateLoss();
        }
    }
}
