package com.netease.npsdk.sh.login;

import com.netease.npsdk.sh.customview.BaseFragment;

public class VerifyCodeFragment extends BaseFragment {
}
