package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.pay.PayDialog;
import com.netease.npsdk.pay.channel.WXfg;
import com.netease.npsdk.utils.ResourceUtils;
import com.netease.nusdk.base.NEConst;
import com.netease.npsdk.helper.NPSDKHelper;
import com.netease.nusdk.base.NEUnityAdapter;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.account.AccountServer;
import stubs.order.OrderServer;
import stubs.pay.WeChatPay;

/**
 * The game's part, as a Unity game plays it: its Activity starts, its scripts call the Unity
 * adapter, and every message the game receives through UnityPlayer is printed. The SDK's servers
 * are the stand-ins in stubs/, reached through the staging URLs (NPConst.DEBUG) and the hosts file;
 * the order server's URL is set to the stand-in's port. WeChat pay is its stand-in, which answers
 * unpaid, so each pay ends in the game's failure callback.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    public static class GameActivity extends Activity {
    }

    /**
     * Index of the first UnityPlayer message not yet printed. It lives across steps, so each
     * message is printed exactly once.
     */
    private int printed;

    @Test
    public void play() throws Exception {
        // screen(), checkGiftCode and the account-centre check all read
        // UnityPlayer.currentActivity, so it is built and set before any adapter call.
        UnityPlayer.currentActivity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // DEBUG and QA are set before NPConst.init(), and the account server starts only after
        // init, on the REQUEST_SERVER_URL read next.
        NPConst.DEBUG = true;
        NPConst.QA = 1;
        NPConst.init();
        AccountServer server = AccountServer.start(NPConst.REQUEST_SERVER_URL);
        // The order URL is set before the order server starts on it. That server gets the account
        // server's accounts so it can see logged-in players.
        NEConst.ORDER_URL = "http://api.paysdk.example:8090/fs/order";
        OrderServer orders = OrderServer.start(NEConst.ORDER_URL, server.accounts);
        WXfg.payService = new WeChatPay();
        // The finally block stops both servers even when a step throws.
        try {
            step("init", () -> NEUnityAdapter.init("GameManager", "OnInit"));
            step("setLoginListener", () -> NEUnityAdapter.setLoginListener("GameManager", "OnLogin"));
            step("onResume", NEUnityAdapter::onResume);
            step("login", () -> NEUnityAdapter.login("level-1"));
            // Taps follow the order the screens appear in. Each screen() waits until its fragment
            // and view exist.
            player("logs in with e-mail and password", () -> {
                tapRow(screen("NeLoginFragment"), "more_login_type");
                tapRow(screen("MoreLoginFragment"), "ne_sh_login_type_email");
                View email = screen("NeEmailLoginFragment");
                ((TextView) view(email, "ed_email")).setText("player@mail.example");
                ((TextView) view(email, "ed_pass_word")).setText("secret-1");
                tap(view(email, "email_login"));
                tap(view(screen("NeUserProtocolSureFragment"), "btn_agree"));
                tap(view(screen("NeAnnouncementFragment"), "close"));
            });
            pay("charge", () -> NEUnityAdapter.charge("GameManager", "Gem", 6, 10, "cb-1", "", "OnPay"));
            pay("pay", () -> NEUnityAdapter.pay("GameManager", 30, "Sword", 1, "cb-2", "", "OnPay"));
            pay("purchase", () -> NEUnityAdapter.purchase("GameManager", 6, "gem.60", "CNY", "Gem", 10, "cb-3", "", "OnPay"));
            step("setPayResultExtendListener", () -> NEUnityAdapter.setPayResultExtendListener("OnPayExtend"));
            pay("payExtend", () -> NEUnityAdapter.payExtend("GameManager", 6, "Gem", "item-7", "ext-1", 1, "cb-4", "", "OnPay"));
            pay("payExtend (product)", () -> NEUnityAdapter.payExtend("GameManager", 6, "gem.6", "CNY", "Gem", "item-8", "ext-2", 1, "cb-5", "", "OnPay"));
            step("setRoleData", () -> NEUnityAdapter.setRoleData("r1", "Hero", "12", "z1", "Zone One"));
            step("extend", () -> NEUnityAdapter.extend("GameManager", "isUserCenterExist",
                    "{\"callbackmap\": \"{\\\"callbackcount\\\": \\\"2\\\", \\\"callback1\\\": \\\"OnUserCenter\\\", "
                            + "\\\"callback2\\\": \\\"OnUserCenterToo\\\"}\", \"extendcallback\": \"OnExtend\"}"));
            step("setData enterServer", () -> NEUnityAdapter.setData("enterServer", "z1"));
            step("checkGiftCode", () -> NPSDKHelper.checkGiftCode(UnityPlayer.currentActivity, "WELCOME-2026",
                    (code, info) -> System.out.println("  game receives gift code answer " + code + ": " + info)));
            step("setData userCenter", () -> NEUnityAdapter.setData("userCenter", ""));
            System.out.println("  the account centre opens: " + shadowOf(UnityPlayer.currentActivity).getNextStartedActivity().getComponent().getClassName());
            step("logout", () -> NEUnityAdapter.logout("level-1"));
            step("exit", () -> NEUnityAdapter.exit("GameManager", "OnExit"));
        } finally {
            orders.stop();
            server.stop();
        }
    }

    /** A pay call: the pay page opens once the order is made, and the player picks WeChat pay on it. */
    private void pay(String name, Runnable call) throws InterruptedException {
        step(name, () -> {
            call.run();
            // Polls at most 250 times, 20 ms apart (about 5 s), until a PayDialog is showing.
            // After that, the latest dialog is used whatever it is.
            for (int i = 0; i < 250 && !(ShadowDialog.getLatestDialog() instanceof PayDialog && ShadowDialog.getLatestDialog().isShowing()); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            // The pick is a click on the first child of the content's first child, so it depends
            // on the pay page's layout order.
            Dialog page = ShadowDialog.getLatestDialog();
            System.out.println("  the pay page opens; the player picks wechat");
            ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        });
    }

    /** What the player does on the SDK's screens, as one step. */
    private void player(String name, Step taps) throws InterruptedException {
        // Runnable cannot throw a checked exception, so an interrupt from the taps is rethrown
        // unchecked.
        step("(the player " + name + ")", () -> {
            try {
                taps.run();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * Lets the player's taps call Thread.sleep without wrapping each one.
     */
    private interface Step {
        void run() throws InterruptedException;
    }

    /** The view of the SDK screen shown under this tag, once it is up. */
    private static View screen(String tag) throws InterruptedException {
        FragmentManager fragments = UnityPlayer.currentActivity.getFragmentManager();
        // Waits at most 250 rounds of 20 ms for both the tagged fragment and its view.
        for (int i = 0; i < 250 && (fragments.findFragmentByTag(tag) == null || fragments.findFragmentByTag(tag).getView() == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return fragments.findFragmentByTag(tag).getView();
    }

    private static View view(View screen, String id) {
        // Ids are looked up by resource name in the screen's own context.
        return screen.findViewById(ResourceUtils.getResourceId(screen.getContext(), id));
    }

    /** A player's tap; the screens take no second tap within 500 ms. */
    private static void tap(View view) throws InterruptedException {
        // 501 ms is just past the 500 ms in which the screens ignore a second tap.
        Thread.sleep(501);
        view.performClick();
        // Runs the work the click posted, so the next screen lookup sees its result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of a login-type list that shows this string. */
    private static void tapRow(View screen, String label) throws InterruptedException {
        // The click goes to the label's parent, the row, not to the text view itself.
        tap((View) find(screen, ResourceUtils.getString(screen.getContext(), label)).getParent());
    }

    private static View find(View view, String text) {
        // contentEquals compares by characters, so styled text matches too. The search is
        // depth-first and returns the first match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs one call of the game, lets the main thread and the server answer, and prints what arrived. */
    private void step(String name, Runnable call) throws InterruptedException {
        System.out.println("game calls " + name);
        call.run();
        // 25 rounds of 20 ms, about 500 ms, give the servers' threads time to answer.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last idle runs whatever was posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
        // Prints only the messages that arrived since the previous step.
        for (; printed < UnityPlayer.messages.size(); printed++) {
            System.out.println("  game receives " + UnityPlayer.messages.get(printed));
        }
    }
}
