/*
 * Stand-in for WeChat pay (a billing service, not rebuilt), which the game application hands to the
 * SDK as WXfg.payService. It needs the ids that the login config filled into WXfg, and answers
 * unpaid; only a test's own call to setPaid(true) makes it answer paid.
 */
package stubs.pay;

import android.app.Activity;

import com.netease.npsdk.helper.NPPayInfo;
import com.netease.npsdk.pay.NPPayListener;
import com.netease.npsdk.pay.channel.WXfg;

public class WeChatPay implements WXfg.PayService {
    public static final int NOT_SET_UP = -1;
    public static final int NOT_PAID = -2;
    private boolean paid;

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    @Override
    public void pay(Activity activity, NPPayInfo info, NPPayListener listener) {
        if (WXfg.APPID == null || WXfg.APPID.isEmpty() || WXfg.MCHID == null || WXfg.MCHID.isEmpty()) {
            listener.payFail(NOT_SET_UP, "WeChat pay is not set up");
        } else if (paid) {
            listener.paySuccess(info.orderid);
        } else {
            listener.payFail(NOT_PAID, "not paid");
        }
    }
}
