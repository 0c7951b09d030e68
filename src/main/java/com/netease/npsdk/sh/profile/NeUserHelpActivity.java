package com.netease.npsdk.sh.profile;

import android.os.Bundle;

import com.netease.npsdk.sh.login.NeWebViewActivity;
import com.netease.npsdk.sh.login.bean.LoginInfo;

/**
 * The user agreement (extra "protocol") or the privacy policy (extra "private"), shown from the
 * addresses the login config gives.
 */
public class NeUserHelpActivity extends NeWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // "url" must be set before super.onCreate, which reads it to build the page address.
        // Without "private", the agreement is shown.
        getIntent().putExtra("url", getIntent().getBooleanExtra("private", false) ? LoginInfo.mPrivacyUrl : LoginInfo.mAgreeMentUrl);
        super.onCreate(savedInstanceState);
    }
}
