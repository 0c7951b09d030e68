/*
 * Dialog listing the login types that follow the first two, three or four entries of
 * LoginInfo.mListLoginTypes, built in code as rows of at most two buttons. The "type" argument
 * decides how many leading entries are skipped. Each button takes its icon and label from its
 * LoginType code. A click, accepted at most once per 500 ms, either starts a quick login, opens
 * the NeLoginFragment or NeEmailLoginFragment dialog, or starts WeChat login. The close button
 * reports loginUiClose while not logged in and then closes; back only dismisses this dialog.
 */
package com.netease.npsdk.sh.login;

import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.login.bean.LoginType;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.thirdlogin.WeiXinLogin;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class MoreLoginFragment extends BaseFragment {

    private ImageView imClose;
    private ImageView imBack;

    private LinearLayout llMoreLoginTypes;

    /**
     * Skip count taken from the "type" argument: 1 skips the first three login types, 2 skips the
     * first four, and any other value skips the first two.
     */
    private int mType;

    /**
     * Debounce window in milliseconds for the login buttons, measured against lastClickTime.
     */
    private final int MIN_CLICK_DELAY_TIME = 500;
    private long lastClickTime = 0;

    /**
     * Types to display; stays empty when the source list is too short to pass the skip point.
     */
    private List<LoginType> mList = new ArrayList<LoginType>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_more_login_fragment"), container);
        getDialog().setCanceledOnTouchOutside(false);
        // getArguments() must be non-null here; a missing "type" reads as 0, which takes the
        // default skip of two.
        mType = getArguments().getInt("type");
        initView(view);
        return view;
    }

    private void initView(View view) {
        imBack = view.findViewById(ResourceUtils.getResourceId(getActivity(), "im_back"));
        imBack.setOnClickListener(this);

        imClose = view.findViewById(ResourceUtils.getResourceId(getActivity(), "close"));
        imClose.setOnClickListener(this);

        llMoreLoginTypes = view.findViewById(ResourceUtils.getResourceId(getActivity(), "more_types"));
        // Rows are added to this container one under another and centered.
        llMoreLoginTypes.setGravity(Gravity.CENTER);
        List<LoginType> list = LoginInfo.mListLoginTypes;
        switch (mType) {
            case 1:
                if (list.size() > 3) {
                    // mList is a copy of the tail, not a view over LoginInfo's list, so later
                    // changes to the source do not reach it.
                    mList = new ArrayList<LoginType>(list.subList(3, list.size()));
                }
                break;
            case 2:
                if (list.size() > 4) {
                    mList = new ArrayList<LoginType>(list.subList(4, list.size()));
                }
                break;
            default:
                if (list != null && list.size() > 2) {
                    mList = new ArrayList<LoginType>(list.subList(2, list.size()));
                }
                break;
        }
        int size = mList.size();
        LogHelper.log("size++1+++" + list.size());
        LogHelper.log("size+++++" + size);
        // The row count is (size - 1) / 2 + 1, which is ceil(size / 2) for size >= 1: size 5 gives
        // 3 rows and size 4 gives 2. Every row but the last holds two buttons and the last holds
        // size - 2i, so size 5 gives rows of 2, 2 and 1. With size 0, integer division gives one
        // row of length 0, which is added empty.
        for (int i = 0; i < ((size - 1) / 2 + 1); i++) {
            final int length;
            if (i < (size - 1) / 2) {
                length = 2;
            } else {
                length = size - (i * 2);
            }

            LinearLayout ll = new LinearLayout(getActivity());
            ll.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Only rows after the first get a 5 dp top gap.
            if (i > 0) {
                llp.setMargins(0, dip2pixel(5), 0, 0);
            }
            llMoreLoginTypes.addView(ll, llp);
            for (int j = 0; j < length; j++) {
                int index = i * 2 + j;
                final LoginType type = mList.get(index);
                LinearLayout ll_content = new LinearLayout(getActivity());
                ll_content.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_more_login_fragment"));
                ll_content.setGravity(Gravity.CENTER_VERTICAL);
                ll_content.setOrientation(LinearLayout.HORIZONTAL);
                // Each button has a fixed size of 119 by 34 dp, holding an icon 12 dp from its
                // left edge and a label 10 dp after the icon.
                LinearLayout.LayoutParams llp_content = new LinearLayout.LayoutParams(dip2pixel(119),
                        dip2pixel(34));

                ImageView im = new ImageView(getActivity());
                ll_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //防抖处理--500ms
                        long currentTime = System.currentTimeMillis();
                        // A click within 500 ms of the previous click is ignored, and
                        // lastClickTime updates on every click, ignored ones included. For
                        // example, with clicks at 0, 300 and 600 ms, only the first acts, because
                        // each later click is within 500 ms of the one before it.
                        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                            // Only codes -1, 1, 3, 5 and 7 have a click action; any other code
                            // passes through the switch with no effect.
                            switch (type.getType()) {
                                case -1://快速游戏
                                    // Code -1 sets the static IS_CCF_VISITOR flag before running
                                    // the same quick login that code 5 starts without it.
                                    NPConst.IS_CCF_VISITOR = true;
                                    onQuickLogin();
                                    break;
                                case 1://网易通行证登录
                                    // Adds the NeLoginFragment dialog with islogin false and
                                    // isshow, issecond and noShowNumber true;
                                    // commitAllowingStateLoss lets the add go through even after
                                    // state is saved, and this dialog is not dismissed.
                                    NeLoginFragment loginFragment = new NeLoginFragment();
                                    Bundle bundle_boltrend = new Bundle();
                                    bundle_boltrend.putBoolean("islogin", false);
                                    bundle_boltrend.putBoolean("isshow", true);
                                    bundle_boltrend.putBoolean("issecond", true);
                                    bundle_boltrend.putBoolean("noShowNumber", true);//不显示号码登录
                                    loginFragment.setArguments(bundle_boltrend);
                                    FragmentTransaction boltrend = getActivity().getFragmentManager().beginTransaction();
                                    boltrend.add(loginFragment, "NeLoginFragment");
                                    boltrend.commitAllowingStateLoss();
                                    break;
                                case 3://邮箱
                                    NeEmailLoginFragment emailLoginFragment = new NeEmailLoginFragment();
                                    Bundle bundle = new Bundle();
                                    // The email login dialog gets oType 1 and the same
                                    // noShowNumber flag.
                                    bundle.putInt("oType", 1);
                                    bundle.putBoolean("noShowNumber", true);//不显示号码登录
                                    emailLoginFragment.setArguments(bundle);
                                    FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
                                    transaction.add(emailLoginFragment, "NeEmailLoginFragment");
                                    transaction.commitAllowingStateLoss();
                                    break;
                                case 5:
                                    onQuickLogin();
                                    break;
                                case 7://微信登录
                                    new WeiXinLogin().onLogin(getActivity());
                                    break;
                            }
                        }
                        lastClickTime = currentTime;

                    }
                });
                LinearLayout.LayoutParams llpim = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llpim.setMargins(dip2pixel(12), 0, 0, 0);
                // Every button after the first in a row is placed 10 dp from the button before it.
                if (j > 0) {
                    llp_content.setMargins(dip2pixel(10), 0, 0, 0);
                }
                ll_content.addView(im, llpim);
                TextView tv = new TextView(getActivity());
                tv.setPadding(0, 0, 0, 0);
                tv.setTextColor(Color.parseColor("#333333"));
                tv.getPaint().setFakeBoldText(true);//加粗
                // Text size is given in raw pixels from sp2pixel(12), so TextView does not scale
                // the value again.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2pixel(12));
                tv.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams llp_tv = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                llp_tv.setMargins(dip2pixel(10), 0, 0, 0);
                ll_content.addView(tv, llp_tv);
                ll.addView(ll_content, llp_content);
                // Chooses icon and label by type code: 5 and -1 share the quick-login look, 3 and
                // 4 share the email label with different icons, and a code with no case keeps a
                // blank icon and label.
                switch (type.getType()) {
                    case 0:
                        im.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_more"));
                        tv.setText(ResourceUtils.getString(getActivity(), "more_login_type"));
                        break;
                    case 1:
                        im.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_password"));
                        tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_phone"));
                        break;
                    case 2:
                        im.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_password"));
                        tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_phone_pass"));
                        break;
                    case 8:
                        im.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_facebook"));
                        tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_facebook"));
                        break;
                    case 7:
                        im.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_wechat"));
                        tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_wx"));
                        break;
                    case -1:
                        im.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_quick"));
                        tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_quick"));
                        break;
                    case 5:
                        im.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_quick"));
                        tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_quick"));
                        break;
                    case 9:
                        im.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_google"));
                        tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_google"));
                        break;
                    case 6://荣耀王者
                        im.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_logon_vainglory"));
                        tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_vg"));
                        break;
                    case 3:
                        im.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_email"));
                        tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_email"));
                        break;
                    case 4:
                        im.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_ne_email"));
                        tv.setText(ResourceUtils.getString(getActivity(), "ne_sh_login_type_email"));
                        break;
                }

            }
        }


    }


    @Override
    public void onNoDoubleClick(View view) {
        int id = view.getId();
        if (ResourceUtils.getResourceId(getActivity(), "close") == id) {
            // The login listener hears loginUiClose only while not logged in; close() runs either
            // way.
            if (!IUtils.getLoginFlag()) {
                NPUserCenter.instance().getLoginListener().loginUiClose();
            }
            close();
        } else if (ResourceUtils.getResourceId(getActivity(), "im_back") == id) {
            // Back dismisses only this dialog, without calling close() or any listener.
            dismissAllowingStateLoss();
        }
    }


}
