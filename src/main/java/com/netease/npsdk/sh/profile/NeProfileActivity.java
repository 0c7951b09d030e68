/*
 * Shows the user center: avatar, nickname, numeric ID and SDK version, with buttons whose
 * visibility depends on UserInfo.getLoginType() and LoginInfo.isRealNameAuth. Clicks can start
 * NeWebViewActivity with url and type extras, or start NePersonalInfoActivity for a result. A
 * change-user click broadcasts a user change and clears login flags. The avatar and name are
 * refreshed from UserInfo in onResume and onActivityResult, so edits made on other screens show on
 * return. A receiver closes the screen on three broadcast actions, one of them keyed by the middle
 * app id.
 */
package com.netease.npsdk.sh.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.sh.customview.BaseActivity;
import com.netease.npsdk.sh.customview.NeCircleImageView;
import com.netease.npsdk.sh.login.NeWebViewActivity;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.login.bean.LoginSettings;
import com.netease.npsdk.sh.login.bean.LoginType;
import com.netease.npsdk.sh.tool.AccountUtil;
import com.netease.npsdk.sh.tool.ToolUtils;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 *  用户中心
 */
public class NeProfileActivity extends BaseActivity {

    private NeCircleImageView imIcon;//用户头像
    private TextView tvUserName;//用户昵称
    private TextView tvUserId;//id
    private Button btnChangePass;//修改密码
    private Button btnUserProfile;//用户资料
    private Button btnChangeUser;//切换用户
    private Button btnUserBind;//账号绑定
    private Button btnUserHelp;//帮助中心
    /**
     * Comes from the "user_name" extra. initView shows it only when non-empty, and onResume then
     * replaces it with UserInfo.getUserName().
     */
    private String mUserName;//用户昵称

    /**
     * Shown only for login type 5; hidden for types 1, 2, 3, 7, 8 and 9.
     */
    private LinearLayout llReming;

    /**
     * For types 7, 8 and 9 with isRealNameAuth equal to 1, llLeft is hidden and llRight is shown.
     * In every other case both keep the layout's visibility.
     */
    private LinearLayout llLeft;

    private LinearLayout llRight;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(true);
        setContentView(ResourceUtils.getLayoutId(this, "ne_sh_user_profile_land"));
        mUserName = getIntent().getStringExtra("user_name");
        initView();
        IntentFilter profileFilter = new IntentFilter();
        profileFilter.addAction("FinishProfile");
        profileFilter.addAction("ExitApp");
        profileFilter.addAction("ResetPwd_" + IUtils.getMiddleAppid());
        // Registered here and unregistered in onDestroy; each of these broadcasts closes this
        // screen.
        registerReceiver(broadcastReceiver, profileFilter);

    }


    private void initView() {
        TextView tvSdkVersion = findViewById(ResourceUtils.getResourceId(this, "boltend_sdk_version"));
        // The version label is the constant prefixed with the letter "a".
        tvSdkVersion.setText("a"+NPConst.NPSDK_VERSION);

        llReming = findViewById(ResourceUtils.getResourceId(this, "reming"));
        final ImageView imBack = findViewById(ResourceUtils.getResourceId(this, "back"));
        imBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        llLeft = findViewById(ResourceUtils.getResourceId(this, "left"));
        llRight = findViewById(ResourceUtils.getResourceId(this, "right"));
        imIcon = findViewById(ResourceUtils.getResourceId(this, "user_icon"));
        // With no avatar URL nothing is set here, and the layout's own image stays. Otherwise the
        // default drawable goes in as background while ImageLoader loads the URL into the view.
        if (!TextUtils.isEmpty(UserInfo.getAvatarUrl())) {
            imIcon.setBackgroundResource(ResourceUtils.getDrawableId(getApplicationContext(), "ne_sh_avatar_default"));
            ImageLoader.getInstance().displayImage(UserInfo.getAvatarUrl(), imIcon, mOptions);
        }
        tvUserName = findViewById(ResourceUtils.getResourceId(this, "user_name"));
        tvUserId = findViewById(ResourceUtils.getResourceId(this, "user_id"));
        // An ID of 0 leaves the ID label at its layout text.
        if (UserInfo.getUserId() != 0) {
            tvUserId.setText("ID:" + String.valueOf(UserInfo.getUserId()));
        }
        if(!ToolUtils.isEmtpty(mUserName)){
            tvUserName.setText(mUserName);
        }
        btnUserProfile = findViewById(ResourceUtils.getResourceId(this, "user_profile"));
        btnUserProfile.setOnClickListener(this);
        btnChangeUser = findViewById(ResourceUtils.getResourceId(this, "change_user"));
        btnChangeUser.setOnClickListener(this);
        btnUserBind = findViewById(ResourceUtils.getResourceId(this, "bind_account"));
        btnUserBind.setOnClickListener(this);
        btnChangePass = findViewById(ResourceUtils.getResourceId(this, "change_pass"));
        Drawable drawable_right = ResourceUtils.getDrawable(this, "ne_sh_btn_sdk_user_next_page");
        drawable_right.setBounds(0, 0, drawable_right.getMinimumWidth(), drawable_right.getMinimumHeight());
        // These are the codes onNoDoubleClick maps to type strings: 1 "mobile" or "mobile_pass", 2
        // "mobile_pass", 3 "email", 5 "visitor", 7 "wechat", 8 "facebook", 9 "google". Only 5
        // shows the bind button and the reming block, and 7 to 9 also hide user profile. Codes not
        // listed keep the layout's visibility.
        switch (UserInfo.getLoginType()) {
            case 1:
                btnUserBind.setVisibility(View.GONE);
               llReming.setVisibility(View.GONE);
                break;
            case 2:
                btnUserBind.setVisibility(View.GONE);
                llReming.setVisibility(View.GONE);
                break;
            case 3:
                btnUserBind.setVisibility(View.GONE);
                llReming.setVisibility(View.GONE);
                break;
            case 5:
                // For type 5 with real-name auth, change-password is hidden but bind and reming
                // stay visible.
                if (LoginInfo.isRealNameAuth == 1) {
                    btnChangePass.setVisibility(View.GONE);
                }
                btnUserBind.setVisibility(View.VISIBLE);
                llReming.setVisibility(View.VISIBLE);

                break;

            case 7:
                if (LoginInfo.isRealNameAuth == 1) {
                    btnChangePass.setVisibility(View.GONE);
                    llLeft.setVisibility(View.GONE);
                    llRight.setVisibility(View.VISIBLE);
                }
                btnUserBind.setVisibility(View.GONE);
                btnUserProfile.setVisibility(View.GONE);
                llReming.setVisibility(View.GONE);
                break;
            case 8:
                if (LoginInfo.isRealNameAuth == 1) {
                    btnChangePass.setVisibility(View.GONE);
                    llLeft.setVisibility(View.GONE);
                    llRight.setVisibility(View.VISIBLE);
                }
                btnUserBind.setVisibility(View.GONE);
                btnUserProfile.setVisibility(View.GONE);
                llReming.setVisibility(View.GONE);
                break;
            case 9:
                if (LoginInfo.isRealNameAuth == 1) {
                    btnChangePass.setVisibility(View.GONE);
                    llLeft.setVisibility(View.GONE);
                    llRight.setVisibility(View.VISIBLE);
                }
                btnUserBind.setVisibility(View.GONE);
                btnUserProfile.setVisibility(View.GONE);
                llReming.setVisibility(View.GONE);
                break;
        }
        btnChangePass.setOnClickListener(this);
        btnUserHelp = findViewById(ResourceUtils.getResourceId(this, "user_help"));
        btnUserHelp.setOnClickListener(this);
    }

    @Override
    public void onNoDoubleClick(View view) {
        int id = view.getId();
        if (id == ResourceUtils.getResourceId(this, "user_help")) {
            Intent intent = new Intent(this, NeWebViewActivity.class);
            // The static NPConst flags are set before startActivity, and the page address goes in
            // the "url" extra.
            NPConst.IS_USER_CENTER = true;
            NPConst.IS_EMAIL_LOGIN = false;
            intent.putExtra("url", NPConst.USER_HELP);
            startActivity(intent);
        } else if (id == ResourceUtils.getResourceId(this, "back")) {
            finish();
        } else if (id == ResourceUtils.getResourceId(this, "change_user")) {

            // Logs out locally in this order: the LoginSettings login value is set to false, then
            // a "ChangeUser_" broadcast scoped by the middle app id is sent. Next the IUtils and
            // AccountUtil login flags are set to false, and the screen finishes.
            LoginSettings.getInstance(this).putLogin(false);
            Intent intent = new Intent();
            intent.setAction("ChangeUser_" + IUtils.getMiddleAppid());
            sendBroadcast(intent);
            IUtils.setLoginFlag(false);
            AccountUtil.setLoginFlag(this,false);
            finish();
        } else if (id == ResourceUtils.getResourceId(this, "change_pass")) {
            Intent intent = new Intent(this, NeWebViewActivity.class);
            NPConst.IS_USER_CENTER = true;
            NPConst.IS_EMAIL_LOGIN = false;
            NPConst.IS_CLICK_EMAIL_LOGIN = false;
            intent.putExtra("url", NPConst.USER_MANNAGE);
            // Type 1 sends "mobile" when LoginInfo.mHavePass is 0 and "mobile_pass" otherwise.
            // Type 2 always sends "mobile_pass", and an unlisted type sends no "type" extra.
            switch (UserInfo.getLoginType()) {
                case 1:
                    if (LoginInfo.mHavePass == 0) {
                        intent.putExtra("type", "mobile");
                    } else {
                        intent.putExtra("type", "mobile_pass");
                    }

                    break;
                case 2:
                    intent.putExtra("type", "mobile_pass");
                    break;
                case 3:
                    intent.putExtra("type", "email");
                    break;
                case 5:
                    intent.putExtra("type", "visitor");
                    break;
                case 7:
                    intent.putExtra("type", "wechat");
                    break;
                case 8:
                    intent.putExtra("type", "facebook");

                    break;
                case 9:
                    intent.putExtra("type", "google");
                    break;
                default:
                    break;

            }

            startActivity(intent);
        } else if (id == ResourceUtils.getResourceId(this, "bind_account")) {
            Intent intent = new Intent(this, NeWebViewActivity.class);
            NPConst.IS_EMAIL_LOGIN = false;
            intent.putExtra("url", NPConst.REGISTER_URL);
            intent.putExtra("type", "mobile");
            // Ends true only if some login type in the list matches the region's target, because
            // the loop breaks on the first match and the else branch only rewrites false. Region 0
            // looks for type 3 and region 1 for type 1. Any other region, or an empty list, leaves
            // it false.
            boolean isHave = false;
            switch (LoginInfo.mRegion) {
                case 0:

                    for (LoginType type : LoginInfo.mListLoginTypes) {
                        LogHelper.log("type+++++++++" + type.getType());
                        LogHelper.log("type1+++++++++" + 3);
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
                default:
                    break;
            }

            // Example: region 0 with types [1, 3] sets false, then true and breaks, giving
            // template 1; region 0 with [1, 2] gives template 3.
            if (isHave) {
                intent.putExtra("template", 1);
            } else {
                intent.putExtra("template", 3);
            }

            // "bind" is 1 for login type 5 and 2 for type 7; other types send no "bind" extra.
            switch (UserInfo.getLoginType()) {
                case 5:
                    intent.putExtra("bind", 1);

                    break;
                case 7:
                    intent.putExtra("bind", 2);
                    break;

                default:
                    break;
            }
            startActivity(intent);
        } else if (id == ResourceUtils.getResourceId(this, "user_profile")) {//用户资料
            Intent intent = new Intent(this, NePersonalInfoActivity.class);
            // Request code 0; onActivityResult checks neither it nor the result code.
            startActivityForResult(intent, 0);

        }

    }

    @Override
    public void onResume() {
        // Also runs right after onCreate, so the shown name always ends up as
        // UserInfo.getUserName(), overriding the intent extra.
        if (!TextUtils.isEmpty(UserInfo.getAvatarUrl())) {
            imIcon.setBackgroundResource(ResourceUtils.getDrawableId(getApplicationContext(), "ne_sh_avatar_default"));
            ImageLoader.getInstance().displayImage(UserInfo.getAvatarUrl(), imIcon, mOptions);
        }
        tvUserName.setText(UserInfo.getUserName());
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refreshes the avatar and name the same way as onResume, for any request and result code.
        LogHelper.log("url++++++++++" + UserInfo.getAvatarUrl());
        if (!TextUtils.isEmpty(UserInfo.getAvatarUrl())) {
            imIcon.setBackgroundResource(ResourceUtils.getDrawableId(getApplicationContext(), "ne_sh_avatar_default"));
            ImageLoader.getInstance().displayImage(UserInfo.getAvatarUrl(), imIcon, mOptions);
        }
        tvUserName.setText(UserInfo.getUserName());

    }

    @Override
    public void onDestroy() {
        if (broadcastReceiver != null)
            unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * Created with the instance, so it already exists when onCreate registers it. It ignores the
     * intent's action and calls close() for all three actions.
     */
    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            close();
        }
    };
}
