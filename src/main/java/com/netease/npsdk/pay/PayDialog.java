package com.netease.npsdk.pay;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.LinearLayout;

import com.netease.npsdk.helper.NPPayInfo;
import com.netease.npsdk.pay.channel.WXfg;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.login.bean.PayType;
import com.netease.npsdk.utils.ResourceUtils;

/**
 * The pay page: one button for each pay type of the login config. The chosen type's channel pays the
 * order and tells the listener; closing the page fails the pay with CANCELLED.
 */
public class PayDialog extends Dialog {
    public static final int CANCELLED = 1;
    public static final int UNSUPPORTED = 2;
    public static final int WECHAT = 5;

    public PayDialog(final Activity activity, final NPPayInfo info, final NPPayListener listener) {
        super(activity);
        setTitle(ResourceUtils.getString(activity, "ne_sh_pay_title"));
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        // One button per pay type, in list order. An empty list gives an empty page that can only
        // be cancelled.
        for (final PayType type : LoginInfo.mListPayTypes) {
            Button button = new Button(activity);
            button.setText(type.getName());
            button.setOnClickListener(v -> {
                // dismiss does not fire the cancel listener, so after a choice the game hears only
                // the channel's answer.
                dismiss();
                // Only type 5 with a payService set pays; every other case fails with UNSUPPORTED.
                if (type.getType() == WECHAT && WXfg.payService != null) {
                    WXfg.payService.pay(activity, info, listener);
                } else {
                    listener.payFail(UNSUPPORTED, type.getName() + " is not available");
                }
            });
            list.addView(button);
        }
        setContentView(list);
        // Back or a touch outside cancels the page and reports CANCELLED.
        setOnCancelListener(dialog -> listener.payFail(CANCELLED, "cancel"));
    }
}
