/*
 * Dialog fragment that confirms removal of one saved account, which arrives as a serialized User
 * under the "index" argument. Cancel sends the NoDeleteUser broadcast. OK removes the account from
 * NPUserCenter's account list through AccountUtil and sends DeleteUser with the middle app id
 * suffix. Both buttons then dismiss the dialog, allowing state loss.
 */
package com.netease.npsdk.sh.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.sh.login.bean.User;
import com.netease.npsdk.sh.tool.AccountUtil;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.ResourceUtils;

public class DeleteAccountFragment extends BaseFragment {


    private User mUser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater
                .inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_delete_account_layout"),
                        container);
        // Touches outside the dialog do not dismiss it.
        getDialog().setCanceledOnTouchOutside(false);
        // The arguments must carry a User under "index". A missing bundle throws here, and a
        // missing User throws later when OK reads its account.
        mUser = (User) getArguments().getSerializable("index");
        initView(view);
        return view;
    }

    private void initView(View view) {
        Button tvCancle = view.findViewById(ResourceUtils.getResourceId(getActivity(), "cancle"));
        // Both buttons route to this fragment's onNoDoubleClick, which tells them apart by
        // resource id.
        tvCancle.setOnClickListener(this);
        Button tvOk = view.findViewById(ResourceUtils.getResourceId(getActivity(), "ok"));
        tvOk.setOnClickListener(this);
    }


    @Override
    public void onNoDoubleClick(View view) {
        int id = view.getId();
        if (id == ResourceUtils.getResourceId(getActivity(), "cancle")) {
            Intent intent = new Intent();
            intent.setAction("NoDeleteUser");
            getActivity().sendBroadcast(intent);
            dismissAllowingStateLoss();
        } else if (id == ResourceUtils.getResourceId(getActivity(), "ok")) {
            //点击删除按钮需要删除当前的账号
            AccountUtil.deleteAccount(getActivity(), NPUserCenter.instance().accountList, mUser.getAccount());
            Intent intent = new Intent();
            intent.setAction("DeleteUser_" + IUtils.getMiddleAppid());
            getActivity().sendBroadcast(intent);
            dismissAllowingStateLoss();
        }

    }


}
