package com.netease.npsdk.sh.profile;

import android.app.Activity;

public class NeUserHelpActivity extends Activity {
}
