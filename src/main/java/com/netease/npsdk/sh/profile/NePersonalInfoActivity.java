/*
 * Shows the logged-in user's profile, read from the static UserInfo, and opens the nickname and
 * avatar editors or closes the screen. onCreate binds the views and fills in the ID and account,
 * which nothing on this screen changes. onResume fills in the avatar and nickname, which the
 * editors can change. The three buttons use the activity as their click listener, and
 * onNoDoubleClick tells them apart by resource id.
 */
package com.netease.npsdk.sh.profile;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.npsdk.sh.customview.BaseActivity;
import com.netease.npsdk.sh.customview.NeCircleImageView;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.ResourceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/** The user's details (avatar, nickname, ID, account), with the nickname and avatar editors. */
public class NePersonalInfoActivity extends BaseActivity {
    private NeCircleImageView imIcon;
    private TextView tvUserName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "ne_sh_personal_info"));
        imIcon = findViewById(ResourceUtils.getResourceId(this, "user_icon"));
        tvUserName = findViewById(ResourceUtils.getResourceId(this, "user_name"));
        ((TextView) findViewById(ResourceUtils.getResourceId(this, "user_id"))).setText("ID:" + UserInfo.getUserId());
        ((TextView) findViewById(ResourceUtils.getResourceId(this, "user_account"))).setText(UserInfo.getAccount());
        findViewById(ResourceUtils.getResourceId(this, "back")).setOnClickListener(this);
        findViewById(ResourceUtils.getResourceId(this, "edit_name")).setOnClickListener(this);
        findViewById(ResourceUtils.getResourceId(this, "edit_icon")).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The editors change UserInfo; it is shown again each time they return here.
        if (!TextUtils.isEmpty(UserInfo.getAvatarUrl())) {
            // mOptions comes from BaseActivity. An empty avatar URL skips the load, so the view
            // keeps the image it already has.
            ImageLoader.getInstance().displayImage(UserInfo.getAvatarUrl(), imIcon, mOptions);
        }
        tvUserName.setText(UserInfo.getUserName());
    }

    @Override
    public void onNoDoubleClick(View view) {
        int id = view.getId();
        // The ids are looked up by name at runtime through ResourceUtils, so they are not
        // constants and a switch cannot be used. A view matching none of the three does nothing.
        if (id == ResourceUtils.getResourceId(this, "edit_name")) {
            startActivity(new Intent(this, NeEditUserNameActivity.class));
        } else if (id == ResourceUtils.getResourceId(this, "edit_icon")) {
            startActivity(new Intent(this, NeSelectUserIconActivity.class));
        } else if (id == ResourceUtils.getResourceId(this, "back")) {
            finish();
        }
    }
}
