/*
 * Each getInstance call returns a new object holding the given context. show reads the localized
 * greeting and the current UserInfo name at the moment it is called.
 */
package com.netease.npsdk.sh.tool;

import android.content.Context;
import android.widget.Toast;

import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.ResourceUtils;

/** The toast shown when a login has ended in success. */
public class ToastUtils {
    private final Context context;

    private ToastUtils(Context context) {
        this.context = context;
    }

    public static ToastUtils getInstance(Context context) {
        return new ToastUtils(context);
    }

    public void show() {
        Toast.makeText(context, ResourceUtils.getString(context, "toastmsg_user_logined") + " " + UserInfo.getUserName(),
                Toast.LENGTH_SHORT).show();
    }
}
