package com.netease.npsdk.usercenter.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.ProgressBar;

import com.netease.npsdk.utils.ResourceUtils;

/** A spinner shown while a request to the server is under way. */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Activity activity) {
        super(activity, ResourceUtils.getThemeId(activity, "ne_dialog_style"));
        // requestFeature has to come before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The user cannot dismiss it, so the caller has to dismiss it when the request ends.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(new ProgressBar(activity));
    }
}
