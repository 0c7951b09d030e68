package com.netease.npsdk.sh.login;

import android.app.Activity;

public class NeWebViewActivity extends Activity {
}
