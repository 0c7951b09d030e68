package com.netease.npsdk.sh.login;

import com.netease.npsdk.sh.customview.BaseFragment;

public class NeAnnouncementFragment extends BaseFragment {
}
