/*
 * Shows a dialog that ends the current login attempt as a failure. Its layout is inflated with
 * outside touches and the back key disabled, so the user must press one of its two buttons. Both
 * buttons run the same steps in the same order, reporting the failure code not_adults_auth to the
 * login listener.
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

/**
 * 提示窗口
 *
 * Blocking dialog shown when real-name verification does not permit login; both buttons end
 * the login attempt as failed.
 */
public class NeRealNameAuthBlockFragment extends BaseFragment {

    private Button btnOk;
    private RelativeLayout imClose;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_real_name_auth_block_fragment"), container);
        this.getDialog().setCanceledOnTouchOutside(false);
        // 设置点击回退键不消失
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming the back key means the dialog cannot be dismissed without the login
                // being failed.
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
        btnOk = view.findViewById(ResourceUtils.getResourceId(getActivity(), "btn_agree"));
        imClose = view.findViewById(ResourceUtils.getResourceId(getActivity(), "close"));
        btnOk.setOnClickListener(this);
        imClose.setOnClickListener(this);

    }

    @Override
    public void onNoDoubleClick(View v) {
        int viewId = v.getId();
        if (viewId == ResourceUtils.getResourceId(getActivity(), "btn_agree")) {
            // Closes first, then clears the login flag, records the account through AccountUtil
            // with false, and finally reports the failure to the login listener.
            close();
            IUtils.setLoginFlag(false);
            AccountUtil.recordAccount(getActivity(), false);
            NPUserCenter.instance().getLoginListener().loginFail("not_adults_auth");
        } else if (viewId == ResourceUtils.getResourceId(getActivity(), "close")) {
            close();
            IUtils.setLoginFlag(false);
            AccountUtil.recordAccount(getActivity(), false);
            NPUserCenter.instance().getLoginListener().loginFail("not_adults_auth");
        }
    }

}
