/*
 * Builds the portrait account-center screen from the static UserInfo and LoginInfo state, and
 * shows or hides its buttons according to the login type read once in initView. Each click is
 * routed by view ID in onNoDoubleClick: to NeWebViewActivity with url, type, template or bind
 * extras, to NePersonalInfoActivity, or back to login by broadcasting a user change. Avatar and
 * name are reloaded from UserInfo in onResume and again in onActivityResult, so edits made on
 * sub-screens appear when the user returns. The receiver registered in onCreate must stay
 * registered until onDestroy releases it.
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
 * Account center screen in portrait. It shows avatar, name and ID, and routes each button to a web
 * page or sub-screen. It closes itself when "FinishProfile", "ExitApp" (a completed bind) or "ResetPwd_" arrives.
 */
public class NeProfilePortActivity extends BaseActivity{

    private Button btnUserProfile; //个人信息
    private Button btnChangeUser; // 切换用户
    private Button btnUserBind;  // 账号绑定
    private Button btnChangePass; // 修改密码
    private Button btnUserHelp; // 帮助

    private NeCircleImageView imIcon;
    private TextView tvUserName;
    private TextView tvUserId;
    /**
     * Name from the "user_name" extra; it is shown only by initView, and onResume then replaces it
     * with UserInfo.getUserName().
     */
    private String mUserName;
    /**
     * Reminder layout, visible only for login type 5 together with the bind button; login types 1,
     * 2, 3, 7, 8 and 9 hide it.
     */
    private LinearLayout llReming;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "ne_sh_user_profile_port"));
        // If the caller sent no extra this is null, and initView sets the name only when
        // ToolUtils.isEmtpty reports it as not empty.
        mUserName = getIntent().getStringExtra("user_name");
        initView();
        // The ResetPwd_ action is suffixed with the middle app id, so only resets for this app id
        // match; the receiver ignores which action arrived.
        IntentFilter profileFilter = new IntentFilter();
        profileFilter.addAction("FinishProfile");
        profileFilter.addAction("ExitApp");
        profileFilter.addAction("ResetPwd_" + IUtils.getMiddleAppid());
        // Must be paired with unregisterReceiver in onDestroy, or Android reports the receiver as
        // leaked once the activity is destroyed.
        registerReceiver(broadcastReceiver, profileFilter);
    }


    private void initView() {
        TextView tvSdkVersion = findViewById(ResourceUtils.getResourceId(this, "boltend_sdk_version"));
        tvSdkVersion.setText("a"+NPConst.NPSDK_VERSION);

        llReming = findViewById(ResourceUtils.getResourceId(this, "reming"));

        ImageView imBack = findViewById(ResourceUtils.getResourceId(this, "back"));
        imBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        imIcon = findViewById(ResourceUtils.getResourceId(this, "user_icon"));
        // The default avatar is set as background first, so something is visible while ImageLoader
        // loads the URL asynchronously; mOptions is inherited from BaseActivity.
        if (!TextUtils.isEmpty(UserInfo.getAvatarUrl())){
            imIcon.setBackgroundResource(ResourceUtils.getDrawableId(getApplicationContext(),"ne_sh_avatar_default"));
            ImageLoader.getInstance().displayImage(UserInfo.getAvatarUrl(), imIcon, mOptions);
        }

        tvUserName = findViewById(ResourceUtils.getResourceId(this, "user_name"));
        tvUserId = findViewById(ResourceUtils.getResourceId(this, "user_id"));

        // A user ID of 0 is treated as absent and leaves the layout's default text.
        if (UserInfo.getUserId()!=0){
            tvUserId.setText("ID:" + String.valueOf(UserInfo.getUserId()));
        }

        if (!ToolUtils.isEmtpty(mUserName)){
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
        drawable_right.setBounds(0, 0, drawable_right.getMinimumWidth(), drawable_right
                .getMinimumHeight());

        // Visibility by login type: types 1, 2 and 3 hide binding and the reminder. Type 5 shows
        // both. Types 7, 8 and 9 also hide personal info. Types 5, 7, 8 and 9 hide change-password
        // when isRealNameAuth is 1. Any other type keeps the XML defaults. Example: type 7 with
        // isRealNameAuth 1 leaves only change-user and help among the five buttons.
        switch (UserInfo.getLoginType()){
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
                if (LoginInfo.isRealNameAuth == 1){
                    btnChangePass.setVisibility(View.GONE);
                }
                btnUserBind.setVisibility(View.VISIBLE);
                llReming.setVisibility(View.VISIBLE);
                break;
            case 7:
                if (LoginInfo.isRealNameAuth == 1){
                    btnChangePass.setVisibility(View.GONE);
                }
                btnUserBind.setVisibility(View.GONE);
                btnUserProfile.setVisibility(View.GONE);
                llReming.setVisibility(View.GONE);
                break;
            case 8:
                if (LoginInfo.isRealNameAuth == 1){
                    btnChangePass.setVisibility(View.GONE);
                }
                btnUserBind.setVisibility(View.GONE);
                btnUserProfile.setVisibility(View.GONE);
                llReming.setVisibility(View.GONE);
                break;
            case 9:
                if (LoginInfo.isRealNameAuth == 1){
                    btnChangePass.setVisibility(View.GONE);
                }
                btnUserBind.setVisibility(View.GONE);
                btnUserProfile.setVisibility(View.GONE);
                llReming.setVisibility(View.GONE);
                break;

        }

        // Listeners are attached even to buttons hidden above; a GONE view receives no clicks.
        btnChangePass.setOnClickListener(this);
        btnUserHelp = findViewById(ResourceUtils.getResourceId(this, "user_help"));
        btnUserHelp.setOnClickListener(this);
    }


    /**
     * Compares the clicked view's ID against IDs resolved by name on each call; BaseActivity is
     * what calls this.
     */
    @Override
    public void onNoDoubleClick(View v) {
        if (v.getId() == ResourceUtils.getResourceId(this, "user_help")) {
            Intent intent = new Intent(this, NeWebViewActivity.class);
            // These NPConst flags are static and are not reset when this screen closes, so they
            // stay as written for any later reader.
            NPConst.IS_USER_CENTER = true;
            NPConst.IS_EMAIL_LOGIN = false;
            intent.putExtra("url", NPConst.USER_HELP);
            // Request code 0 routes the return through onActivityResult, which reloads avatar and
            // name.
            startActivityForResult(intent, 0);
        } else if (v.getId() == ResourceUtils.getResourceId(this, "back")) {
            finish();

        } else if (v.getId() == ResourceUtils.getResourceId(this, "change_user")) {
            // Clears the stored login setting, broadcasts ChangeUser_ plus the middle app id, then
            // clears both login flags before closing.
            LoginSettings.getInstance(this).putLogin(false);
            Intent intent = new Intent();
            intent.setAction("ChangeUser_"+IUtils.getMiddleAppid());
            sendBroadcast(intent);
            IUtils.setLoginFlag(false);
            AccountUtil.setLoginFlag(this,false);
            finish();
        } else if (v.getId() == ResourceUtils.getResourceId(this, "change_pass")){
            Intent intent = new Intent(this,NeWebViewActivity.class);
            NPConst.IS_USER_CENTER = true;
            NPConst.IS_EMAIL_LOGIN=false;
            NPConst.IS_CLICK_EMAIL_LOGIN = false;
            intent.putExtra("url", NPConst.USER_MANNAGE);
            // The type extra names the account kind. Type 1 sends "mobile" when
            // LoginInfo.mHavePass is 0 and "mobile_pass" otherwise. Types 2, 3, 5, 7, 8 and 9 map
            // to fixed strings, and any other type sends no type extra.
            switch (UserInfo.getLoginType()) {
                case 1: // 手机登录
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
                    intent.putExtra("type", "email");// 邮箱登录
                    break;
                case 8:
                    intent.putExtra("type", "facebook");//facebook login
                    break;
                case 5:// 游客登录
                    intent.putExtra("type", "visitor");
                    break;
                case 7:// 微信登录
                    intent.putExtra("type", "wechat");
                    break;
                case 9:// google
                    intent.putExtra("type", "google");
                    break;
                default:
                    break;
            }

            // Plain startActivity, so coming back from this page triggers only onResume, not
            // onActivityResult.
            startActivity(intent);
        } else if (v.getId() == ResourceUtils.getResourceId(this, "bind_account")){ // 账号绑定
            Intent intent = new Intent(this,NeWebViewActivity.class);
            NPConst.IS_EMAIL_LOGIN=false;
            intent.putExtra("url",NPConst.REGISTER_URL);
            intent.putExtra("type","mobile");
            // isHave ends true only when the loop reaches the matching type and breaks. Region 0
            // looks for type 3 and region 1 for type 1; any other region or an empty list leaves
            // it false. Example: region 1 with types [2, 1] sets false at 2, then true at 1 and
            // stops, so template becomes 1.
            boolean isHave = false;
            switch (LoginInfo.mRegion){
                case 0:
                    for (LoginType loginType : LoginInfo.mListLoginTypes) {
                        LogHelper.log("type+++++++++" + loginType.getType());
                        LogHelper.log("type1+++++++++3");
                        if (loginType.getType() == 3) {
                            isHave = true;
                            break;
                        } else {
                            isHave = false;
                        }
                    }

                    break;

                case 1:

                    for (LoginType loginType : LoginInfo.mListLoginTypes) {
                        if (loginType.getType() == 1) {
                            isHave = true;
                            break;
                        } else {
                            isHave = false;
                        }
                    }

                    break;

            }


            // Template 1 when the region's login type is offered, otherwise template 3.
            if (isHave == true) {
                intent.putExtra("template", 1);
            } else {
                intent.putExtra("template", 3);
            }
            // bind is 1 for type 5 and 2 for type 7, and other types send no bind extra; initView
            // shows this button only for type 5.
            switch (UserInfo.getLoginType()){
                case 5://游客登录
                    intent.putExtra("bind", 1);
                    break;
                case 7://微信登录
                    intent.putExtra("bind",2);
                    break;
            }
            startActivity(intent);
        } else if (v.getId() == ResourceUtils.getResourceId(this, "user_profile")){ // 个人信息
            Intent intent = new Intent(this,NePersonalInfoActivity.class);
            // Returning from personal info reaches onActivityResult, which reloads avatar and name
            // from UserInfo.
            startActivityForResult(intent,0);
        }
    }

    @Override
    public void onResume() {
        // Runs after onCreate and on every return to this screen, so UserInfo changes made
        // elsewhere, such as an avatar saved by NeSelectUserIconActivity, appear here.
        if (!TextUtils.isEmpty(UserInfo.getAvatarUrl())){
            imIcon.setBackgroundResource(ResourceUtils.getDrawableId(getApplicationContext(),"ne_sh_avatar_default"));
            ImageLoader.getInstance().displayImage(UserInfo.getAvatarUrl(), imIcon, mOptions);
        }
        // Overwrites the name taken from the intent, even when the two differ.
        tvUserName.setText(UserInfo.getUserName());
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogHelper.log("url++++++++++" + UserInfo.getAvatarUrl());
        if (!TextUtils.isEmpty(UserInfo.getAvatarUrl())){
            imIcon.setBackgroundResource(ResourceUtils.getDrawableId(getApplicationContext(),"ne_sh_avatar_default"));
            ImageLoader.getInstance().displayImage(UserInfo.getAvatarUrl(), imIcon, mOptions);
        }
        tvUserName.setText(UserInfo.getUserName());

    }

    /**
     * Finishes on any broadcast it receives, without checking which action matched.
     */
    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            finish();

        }
    };



    @Override
    public void onDestroy() {
        if (broadcastReceiver != null){
            unregisterReceiver(broadcastReceiver);
        }
        super.onDestroy();
    }
}
