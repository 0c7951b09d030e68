/*
 * Stand-in for WeChat's sign-in (the WeChat app and its SDK; a sign-in service, not rebuilt), which
 * the game application hands to the SDK as WXfg.loginService. The player signed in to this WeChat
 * (its open id) grants an app id, which the login config filled into WXfg, a one-time authorization
 * code; the account server stand-in exchanges the code for the open id (openId), as an account
 * server does with WeChat's server. With no app id set up, or after the player declines, no code.
 */
package stubs.wechat;

import android.app.Activity;

import com.netease.npsdk.pay.channel.WXfg;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class WeChatLogin implements WXfg.LoginService {
    /** Authorization code to the app id and open id it was granted for. */
    private static final Map<String, String[]> GRANTS = new ConcurrentHashMap<>();
    private final String openId;
    private boolean declines;

    public WeChatLogin(String openId) {
        this.openId = openId;
    }

    public void setDeclines(boolean declines) {
        this.declines = declines;
    }

    @Override
    public void login(Activity activity, String appId, WXfg.LoginCallback callback) {
        if (appId == null || appId.isEmpty()) {
            callback.onResult(null, "WeChat login is not set up");
        } else if (declines) {
            callback.onResult(null, "WeChat login declined");
        } else {
            String code = UUID.randomUUID().toString();
            // Codes kept here never expire, unlike WeChat's, which lapse five minutes after issue.
            GRANTS.put(code, new String[] {appId, openId});
            callback.onResult(code, null);
        }
    }

    /** The open id that granted this code to the app id, once; null for any other code. */
    public static String openId(String appId, String code) {
        String[] grant = GRANTS.remove(code);
        return grant != null && grant[0].equals(appId) ? grant[1] : null;
    }
}
