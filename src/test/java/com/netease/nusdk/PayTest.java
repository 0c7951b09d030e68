/*
 * Runs the game's pay calls end to end. setUp starts AccountServer and OrderServer, points
 * NEConst.ORDER_URL at the order server, installs WeChatPay as WXfg.payService, runs Unity init
 * until NPConst.INIT_SUCCESS and marks the player as real-name verified. A test logs in through
 * the login listener, asks for a pay, then picks a pay type on the PayDialog with choose. It reads
 * the result from UnityPlayer.messages through messageAfter, or from GameLibrary's calls. Pays
 * made before setPaid(true) end as not paid. tearDown clears the user and the pay service and
 * stops both servers.
 */
package com.netease.nusdk;

import static com.netease.npsdk.LoginTest.bridge;
import static com.netease.nusdk.GameAdapterTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.helper.NPSDKHelper;
import com.netease.npsdk.pay.NPPayListener;
import com.netease.npsdk.pay.PayDialog;
import com.netease.npsdk.pay.channel.WXfg;
import com.netease.npsdk.sh.login.NeWebViewActivity;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.NPUserInfo;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.nusdk.base.NEConst;
import com.netease.nusdk.base.NENativeAdapter;
import com.netease.nusdk.base.NEUnityAdapter;
import com.netease.nusdk.core.UserHolder;
import com.netease.nusdk.helper.NEOnlineHelper;
import com.netease.nusdk.helper.NEOnlinePayResultListener;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.account.AccountServer;
import stubs.game.GameLibrary;
import stubs.order.OrderServer;
import stubs.pay.WeChatPay;

/** The game's pay calls, through the order server and the pay page to the WeChat pay stand-in, and back to the game. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    public static class GameActivity extends Activity {
    }

    /**
     * The reply expected when WeChatPay is not set to paid: error code -2 with the message not
     * paid.
     */
    private static final String FAILED = NEUnityAdapter.toCallbackString(1, 1, "pay failed. errorcode = -2. error message = not paid");
    private AccountServer accountServer;
    private OrderServer orderServer;
    private final WeChatPay weChat = new WeChatPay();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        NPConst.DEBUG = true;
        NPConst.QA = 1;
        NPConst.init();
        accountServer = AccountServer.start(NPConst.REQUEST_SERVER_URL);
        NEConst.ORDER_URL = "http://api.paysdk.example:8090/fs/order";
        // The order server is given the account server's accounts, so both see the same users and
        // sessions.
        orderServer = OrderServer.start(NEConst.ORDER_URL, accountServer.accounts);
        WXfg.payService = weChat;
        // Static login state is cleared so that each test starts with no user and no login
        // listener.
        UserHolder.getInstance().user = null;
        NPSDKHelper.loginListener = null;
        NPConst.INIT_SUCCESS = false;
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        UnityPlayer.messages.clear();
        NEUnityAdapter.init("Game", "OnInit");
        // Init must succeed before the tests call pay or login, so setUp waits for the flag.
        await(() -> NPConst.INIT_SUCCESS);
        // The config asks for the real-name check before pay (pay status 1): this player has passed it.
        UserInfo.setVerified(UserInfo.REAL_NAME_SUCCESS);
    }

    @After
    public void tearDown() {
        UserHolder.getInstance().user = null;
        WXfg.payService = null;
        orderServer.stop();
        accountServer.stop();
    }

    /** Logs in as the login screen ends a login, with a session that the account server knows. */
    private void login() throws InterruptedException {
        NEUnityAdapter.login("level-1");
        // login only opens the login flow. The test then plays the login screen, calling its
        // listener with a new user and a session the account server issued.
        await(() -> NPUserCenter.instance().getLoginListener() != null);
        long userId = accountServer.accounts.addUser(Collections.singletonMap("name", "Player"));
        NPUserCenter.instance().getLoginListener().loginSuccess(
                new NPUserInfo(userId, "Player", accountServer.accounts.newSession(userId), ""));
    }

    /** Waits for the pay page and picks the pay type, as the player does. */
    private void choose(String payType) throws InterruptedException {
        // The pay page is shown after other work completes, so this waits until it is the latest
        // dialog and is showing.
        await(() -> ShadowDialog.getLatestDialog() instanceof PayDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog page = ShadowDialog.getLatestDialog();
        // The pay types are buttons in the first child of the content view. Only the button whose
        // text matches is clicked; if none matches, nothing is clicked.
        ViewGroup list = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((Button) list.getChildAt(i)).getText().toString().equals(payType)) {
                list.getChildAt(i).performClick();
            }
        }
    }

    /**
     * Waits until there are at least count + 1 messages and returns the one at index count.
     * Callers pass the number seen before their call: with seen 2, this returns messages.get(2).
     */
    private String messageAfter(int count) throws InterruptedException {
        await(() -> UnityPlayer.messages.size() > count);
        return UnityPlayer.messages.get(count);
    }

    @Test
    public void chargeAndPayEndAtTheGameWithTheOrder() throws Exception {
        login();
        int seen = UnityPlayer.messages.size();
        NEUnityAdapter.charge("Game", "Gem", 6, 10, "cb-1", "http://game.example/cb", "OnPay");
        choose("wechat");
        // The first charge fails because WeChatPay has not been set to paid.
        assertEquals("Game.OnPay: " + FAILED, messageAfter(seen));
        weChat.setPaid(true);
        NEUnityAdapter.pay("Game", 30, "Sword", 1, "cb-2", "", "OnPay");
        choose("wechat");
        // Orders are kept in creation order. Index 1 is the second order, the one made by this
        // pay.
        String orderId = orderServer.orders.get(1).get("id");
        assertEquals("Game.OnPay: " + NEUnityAdapter.toCallbackString(1, 0, "pay succeeded. orderNumber = " + orderId), messageAfter(seen + 1));
        NEUnityAdapter.purchase("Game", 6, "gem.60", "CNY", "Gem", 10, "cb-3", "", "OnPay");
        choose("wechat");
        // Waits for the third reply, so that its order is complete before its fields are read.
        messageAfter(seen + 2);
        // Numbers are stored on the order as strings: unitPrice 6 and count 10.
        assertEquals(Arrays.asList("Gem", "6", "10", "gem.60", "CNY", "cb-3"), Arrays.asList(orderServer.orders.get(2).get("itemName"),
                orderServer.orders.get(2).get("unitPrice"), orderServer.orders.get(2).get("count"), orderServer.orders.get(2).get("productId"),
                orderServer.orders.get(2).get("currencyType"), orderServer.orders.get(2).get("callbackInfo")));
        assertEquals(UserHolder.getInstance().user.getChannelUserId(), orderServer.orders.get(2).get("userId"));
    }

    @Test
    public void payExtendReportsToTheExtendListenerTheGameSet() throws Exception {
        login();
        NEUnityAdapter.setPayResultExtendListener("OnPayExtend");
        int seen = UnityPlayer.messages.size();
        NEUnityAdapter.payExtend("Game", 6, "Gem", "item-7", "ext-1", 1, "cb", "", "OnPay");
        choose("wechat");
        // The extend listener set without a game object answers on orange_cb_game_object first.
        // The per-call OnPay reply comes second.
        assertEquals("orange_cb_game_object.OnPayExtend: {\"code\":1, \"message\":\"\"}", messageAfter(seen));
        assertEquals("Game.OnPay: " + NEUnityAdapter.toCallbackString(1, 1, "not paid"), messageAfter(seen + 1));
        assertEquals("item-7", orderServer.orders.get(0).get("itemId"));

        GameLibrary.load();
        NENativeAdapter.init(activity, Runnable::run);
        NENativeAdapter.setPayResultExtendListener();
        weChat.setPaid(true);
        NENativeAdapter.payExtend(6, "Gem", "item-8", "gem.6", "CNY", "ext-2", 1, "cb", "");
        choose("wechat");
        // On the native path, success reaches the library with the ext value, ext-2.
        await(() -> GameLibrary.calls().contains("onSuccess(ext-2)"));
        assertEquals("gem.6", orderServer.orders.get(1).get("productId"));
    }

    @Test
    public void rechargeOpensThePayPageForTheOrder() throws Exception {
        List<String> results = new ArrayList<>();
        NPPayListener listener = new NPPayListener() {
            @Override
            public void paySuccess(String orderNumber) {
                results.add("paid " + orderNumber);
            }

            @Override
            public void payFail(int errorCode, String msg) {
                results.add(errorCode + " " + msg);
            }
        };
        NPSDKHelper.rechargeCurrency(activity, "42", listener);
        choose("wechat");
        weChat.setPaid(true);
        NPSDKHelper.rechargeWallet(activity, "43", listener);
        choose("wechat");
        // Before setPaid, the recharge fails as -2 not paid. After it, the wallet recharge
        // succeeds and reports 43, the id it was given.
        assertEquals(Arrays.asList("-2 not paid", "paid 43"), results);
    }

    @Test
    public void payIsRefusedWithoutAUserOrAPayType() throws Exception {
        List<String> results = new ArrayList<>();
        NEOnlinePayResultListener listener = new NEOnlinePayResultListener() {
            @Override
            public void onSuccess(String orderNo) {
                results.add(orderNo);
            }

            @Override
            public void onFailed(String orderNo, String msg) {
                results.add(msg);
            }
        };
        NEOnlineHelper.pay(activity, 6, "Gem", 1, "", "", listener);
        NEOnlineHelper.payExtend(activity, 6, "Gem", "item-7", "", 1, "", "", listener);
        // With no login, both calls fail at once. results is read without a wait.
        assertEquals(Arrays.asList("user id is null", "user id is null"), results);

        login();
        // With no pay types loaded, pay fails with code 3 and a toast. One order has already been
        // created on the server by then.
        LoginInfo.mListPayTypes.clear();
        NEOnlineHelper.pay(activity, 6, "Gem", 1, "", "", listener);
        await(() -> results.size() == 3);
        assertEquals("pay failed. errorcode = 3. error message = pay failed", results.get(2));
        assertEquals(activity.getString(activity.getResources().getIdentifier("errormsg_pay_no_support", "string", activity.getPackageName())),
                ShadowToast.getTextOfLatestToast());
        assertEquals(1, orderServer.orders.size());

        NEOnlineHelper.logout(activity, "");
        NEOnlineHelper.pay(activity, 6, "Gem", 1, "", "", listener);
        NEOnlineHelper.payExtend(activity, 6, "Gem", "item-7", "", 1, "", "", listener);
        assertEquals(Arrays.asList("user id is null", "user id is null"), results.subList(3, 5));
        // After logout, both calls fail again before any order is made, so the count stays at one.
        assertEquals(1, orderServer.orders.size());
    }

    @Test
    public void anUnverifiedPlayerPassesTheRealNameCheckBeforeThePayPage() throws Exception {
        login();
        // The player is marked unverified after login, so pay opens the real-name page before the
        // pay page.
        UserInfo.setVerified(UserInfo.REAL_NAME_FAIL);
        int seen = UnityPlayer.messages.size();
        NEUnityAdapter.pay("Game", 30, "Sword", 1, "cb-1", "", "OnPay");
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NPConst.REAL_NAME_URL, intent.getStringExtra("url"));
        NeWebViewActivity page = Robolectric.buildActivity(NeWebViewActivity.class, intent).setup().get();
        // Submitting 0 fails the pay with code 20, and no pay page opens.
        bridge(page).realNameSubmit(0);
        assertEquals("Game.OnPay: " + NEUnityAdapter.toCallbackString(1, 1, "pay failed. errorcode = 20. error message = Fail"), messageAfter(seen));
        assertFalse(ShadowDialog.getLatestDialog() instanceof PayDialog);

        // Submitting 1 closes the page and the pay goes on to the pay page. Only one order is made
        // in all.
        bridge(page).realNameSubmit(1);
        assertTrue(page.isFinishing());
        weChat.setPaid(true);
        choose("wechat");
        String orderId = orderServer.orders.get(0).get("id");
        assertEquals("Game.OnPay: " + NEUnityAdapter.toCallbackString(1, 0, "pay succeeded. orderNumber = " + orderId), messageAfter(seen + 1));
        assertEquals(1, orderServer.orders.size());
    }
}
