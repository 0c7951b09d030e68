/*
 * Covers phone, password, third-party, visitor and quick logins and the deletion of a saved
 * account. It reuses LoginTest.startGame and that class's tap, type, view and await helpers. setUp
 * sets LoginInfo.mType to 1 and installs a WeChatLogin into WXfg before init, and tearDown removes
 * it again. Login-type entries are found as TextViews whose parent has a click listener, so
 * tapType can tap by label in screen order. open shows dialog fragments directly under their class
 * name so that screen can find them.
 */
package com.netease.npsdk;

import static com.netease.npsdk.LoginTest.await;
import static com.netease.npsdk.LoginTest.tap;
import static com.netease.npsdk.LoginTest.type;
import static com.netease.npsdk.LoginTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.pay.channel.WXfg;
import com.netease.npsdk.sh.login.DeleteAccountFragment;
import com.netease.npsdk.sh.login.NeQuickLoginFragment;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.tool.AccountUtil;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.info.HistoryAccountsInfo;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.ResourceUtils;
import com.netease.nusdk.base.NEUnityAdapter;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.account.AccountServer;
import stubs.account.VerifyCodeCommands;
import stubs.wechat.WeChatLogin;

/** Phone, WeChat, visitor and guest logins and the saved-account list, from the game's Unity calls to its listener. */
@RunWith(RobolectricTestRunner.class)
public class MoreLoginsTest {
    private AccountServer server;
    private Activity activity;
    /**
     * Its id shows up in the logged-in userName as "WeChat wx-player", and setDeclines switches
     * whether the login is refused.
     */
    private final WeChatLogin weChat = new WeChatLogin("wx-player");

    @Before
    public void setUp() throws Exception {
        // The game's init keeps the account type; another test may have set it.
        LoginInfo.mType = 1;
        // Installed before startGame so the SDK's init and later logins use it; cleared in
        // tearDown so it does not carry over into other test classes.
        WXfg.loginService = weChat;
        server = LoginTest.startGame();
        activity = UnityPlayer.currentActivity;
    }

    @After
    public void tearDown() {
        WXfg.loginService = null;
        server.stop();
    }

    /** The next message the game's login listener gets. */
    private JSONObject nextLoginMessage() throws Exception {
        // Takes and removes the oldest "Game.OnLogin: " message, exactly as LoginTest's helper
        // does.
        await(() -> UnityPlayer.messages.stream().anyMatch(m -> m.startsWith("Game.OnLogin: ")));
        String message = UnityPlayer.messages.stream().filter(m -> m.startsWith("Game.OnLogin: ")).findFirst().get();
        UnityPlayer.messages.remove(message);
        return new JSONObject(message.substring("Game.OnLogin: ".length()));
    }

    /** The user of a login success the game hears, after the first login's agreement and announcement and, for a guest, its prompt. */
    private JSONObject loggedIn(boolean guest) throws Exception {
        // The agreement and announcement come before the listener's answer on a first login; a
        // guest gets the bind prompt after them.
        tap(view(screen("NeUserProtocolSureFragment"), "btn_agree"));
        tap(view(screen("NeAnnouncementFragment"), "close"));
        if (guest) {
            tap(view(screen("NeLoginPromptFragment"), "close"));
        }
        JSONObject success = nextLoginMessage();
        // Fails with the whole message text when the code is not 0, then unpacks the nested data
        // string.
        assertEquals(success.toString(), 0, success.getInt("code"));
        return new JSONObject(success.getString("data"));
    }

    /**
     * Waits until the tagged fragment is added and has a view, then returns that view.
     */
    private View screen(String tag) throws InterruptedException {
        await(() -> {
            Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
            return fragment != null && fragment.getView() != null && fragment.isAdded();
        });
        return activity.getFragmentManager().findFragmentByTag(tag).getView();
    }

    /** The entries of a login-type row or grid (a clickable row around its label), in order. */
    private static List<TextView> types(View view, List<TextView> found) {
        // A TextView counts only when its parent has a click listener, which leaves out headings
        // and other plain labels; children are walked depth-first, so the list keeps screen order.
        if (view instanceof TextView && view.getParent() != null && ((View) view.getParent()).hasOnClickListeners()) {
            found.add((TextView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            types(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    private static List<String> labels(View screen) {
        List<String> labels = new ArrayList<>();
        for (TextView label : types(screen, new ArrayList<>())) {
            labels.add(label.getText().toString());
        }
        return labels;
    }

    /** Taps the entry of a login-type row or grid that shows this label. */
    private void tapType(View screen, String label) throws InterruptedException {
        // The label is a resource name and is resolved first. The index found in labels fits a
        // fresh types walk, because both walk the same tree in the same order.
        int index = labels(screen).indexOf(string(label));
        assertTrue(label, index >= 0);
        tap((View) types(screen, new ArrayList<>()).get(index).getParent());
    }

    private String string(String name) {
        return ResourceUtils.getString(activity, name);
    }

    private boolean anyScreen() {
        // True while any of these four login screens is still added; used to check that a login or
        // the visitor choice has closed them all.
        for (String tag : new String[] {"NeLoginFragment", "NeBoltrendLoginFragment", "MoreLoginFragment", "VerifyCodeFragment"}) {
            Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
            if (fragment != null && fragment.isAdded()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void phoneLogsInWithTheCodeSentToIt() throws Exception {
        NEUnityAdapter.login("level-1");
        View login = screen("NeLoginFragment");
        // A seven-digit number is refused with the wrong-phone-number toast.
        type(login, "moble_number", "1380000");
        tap(view(login, "next"));
        assertEquals(string("toastmsg_phoneno_wrong"), ShadowToast.getTextOfLatestToast());

        // Opens the area list and scans its adapter for the item "United Kingdom+44"; if that item
        // is missing, the loop runs past the end and throws.
        tap(view(login, "area_code_layout"));
        ListView areas = (ListView) view(login, "area_code_list");
        int uk = 0;
        while (!"United Kingdom+44".equals(areas.getAdapter().getItem(uk))) {
            uk++;
        }
        // Picks the row as a user tap would, which puts 44 into the area code field.
        areas.performItemClick(null, uk, uk);
        assertEquals("44", ((TextView) view(login, "area_code")).getText().toString());
        type(login, "moble_number", "7700900123");
        tap(view(login, "next"));
        // A valid number opens the code screen, shows the code-sent toast and displays the number
        // as "+44 7700900123".
        View code = screen("VerifyCodeFragment");
        assertEquals(string("toastmsg_captcha_sent"), ShadowToast.getTextOfLatestToast());
        assertEquals("+44 7700900123", ((TextView) view(code, "phone_number_str")).getText().toString());

        // The server refuses a two-digit code; that toast arrives later, so it is awaited instead
        // of checked at once.
        type(code, "ed_verify_code", "12");
        tap(view(code, "next"));
        await(() -> "Wrong verification code.".equals(ShadowToast.getTextOfLatestToast()));
        // The server keeps each code it sent under "area-number", here "44-7700900123".
        type(code, "ed_verify_code", VerifyCodeCommands.sentCodes.get("44-7700900123"));
        tap(view(code, "next"));
        assertEquals("Phone 44-7700900123", loggedIn(false).getString("userName"));
        assertEquals(1, UserInfo.getLoginType());
        // The saved account is stored as "44-7700900123", in the same area-number form.
        assertEquals("44-7700900123", NPUserCenter.instance().accountList.get(0).getAccount());
    }

    @Test
    public void phoneWithPasswordLogsInAgainWhenItsSessionHasEnded() throws Exception {
        // The player last logged in with phone and password; the server has since ended that session.
        UserInfo.setAccount("13800000001");
        UserInfo.setUserId(10002);
        UserInfo.setSessionId("ended");
        UserInfo.setLoginType(2);
        AccountUtil.recordAccount(activity, true);
        UserInfo.reset();
        NEUnityAdapter.login("level-1");
        View phone = screen("NePhoneLoginFragment");
        assertEquals("13800000001", ((TextView) view(phone, "phone_number_str")).getText().toString());
        // The forgot-password page gets the reset URL and the type "mobile".
        tap(view(phone, "forget_pass"));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(NPConst.RESET_PASSWPRD_URL, page.getStringExtra("url"));
        assertEquals("mobile", page.getStringExtra("type"));
        type(phone, "ed_pass_word", "secret-2");
        tap(view(phone, "next"));
        assertEquals("Player Two", loggedIn(false).getString("userName"));
        assertEquals(2, UserInfo.getLoginType());
    }

    @Test
    public void eachTypeOfTheRowAndGridOpensItsLogin() throws Exception {
        LoginInfo.mType = 3;
        NEUnityAdapter.login("level-1");
        View account = screen("NeBoltrendLoginFragment");
        // With mType 3 the account screen shows exactly phone, quick and more, in this order.
        assertEquals(Arrays.asList(string("ne_sh_login_type_phone"), string("ne_sh_login_type_quick"), string("more_login_type")),
                labels(account));
        tapType(account, "ne_sh_login_type_phone");
        // im_back returns to the account screen, whose view reference is still used for the next
        // tap.
        tap(view(screen("NeLoginFragment"), "im_back"));
        tapType(account, "more_login_type");
        View more = screen("MoreLoginFragment");
        assertEquals(Arrays.asList(string("ne_sh_login_type_email"), string("ne_sh_login_type_wx"), string("ne_sh_login_type_quick")),
                labels(more));
        tapType(more, "ne_sh_login_type_email");
        tap(view(screen("NeEmailLoginFragment"), "im_back"));

        // A refused third-party login reaches the listener as "WeChat login declined" and leaves
        // the more-types list open for a second try.
        weChat.setDeclines(true);
        tapType(more, "ne_sh_login_type_wx");
        assertEquals("WeChat login declined", nextLoginMessage().getString("message"));
        weChat.setDeclines(false);
        tapType(more, "ne_sh_login_type_wx");
        assertEquals("WeChat wx-player", loggedIn(false).getString("userName"));
        assertEquals(7, UserInfo.getLoginType());
        // After the third-party success, none of the four login screens remains added.
        await(() -> !anyScreen());
    }

    @Test
    public void visitorIsLeftToTheGame() throws Exception {
        NEUnityAdapter.login("level-1");
        tapType(screen("NeLoginFragment"), "more_login_type");
        tapType(screen("MoreLoginFragment"), "ne_sh_login_type_quick");
        // The visitor entry logs nobody in: the listener gets "ccf_visitor", every login screen
        // closes and IS_CCF_VISITOR stays false.
        assertEquals("ccf_visitor", nextLoginMessage().getString("message"));
        await(() -> !anyScreen());
        assertFalse(NPConst.IS_CCF_VISITOR);
    }

    /** Opens a screen that nothing in the SDK opens yet, as its opener would. */
    private View open(DialogFragment fragment, Bundle arguments) throws InterruptedException {
        // Shown with its simple class name as the tag, so screen can wait for it by that name.
        fragment.setArguments(arguments);
        fragment.show(activity.getFragmentManager(), fragment.getClass().getSimpleName());
        return screen(fragment.getClass().getSimpleName());
    }

    @Test
    public void savedAccountIsDeletedOnOkAndKeptOnCancel() throws Exception {
        // Saves two accounts, in this order, into the shared account list through
        // updateHistoryAccount.
        for (String account : new String[] {"13800000001", "player@mail.example"}) {
            UserInfo.setAccount(account);
            AccountUtil.updateHistoryAccount(activity, NPUserCenter.instance().accountList);
        }
        List<String> heard = new ArrayList<>();
        IntentFilter filter = new IntentFilter("NoDeleteUser");
        filter.addAction("DeleteUser_" + IUtils.getMiddleAppid());
        // Records, in order, the action of every broadcast the delete dialog sends.
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, filter);
        NEUnityAdapter.login("level-1");
        screen("NeLoginFragment");
        Bundle user = new Bundle();
        user.putSerializable("index", NPUserCenter.instance().accountList.get(1));

        // Cancel deletes nothing, so both saved accounts remain.
        tap(view(open(new DeleteAccountFragment(), user), "cancle"));
        assertEquals(2, HistoryAccountsInfo.getHistoryAccount(activity).size());
        tap(view(open(new DeleteAccountFragment(), user), "ok"));
        // Cancel broadcast NoDeleteUser and OK broadcast "DeleteUser_" plus the app id, in that
        // order.
        assertEquals(Arrays.asList("NoDeleteUser", "DeleteUser_" + IUtils.getMiddleAppid()), heard);
        assertEquals(1, NPUserCenter.instance().accountList.size());
        assertEquals("player@mail.example", HistoryAccountsInfo.getHistoryAccount(activity).get(0).getAccount());
        // Deleting the account leaves the login screen in place.
        assertTrue(activity.getFragmentManager().findFragmentByTag("NeLoginFragment").isAdded());
    }

    @Test
    public void quickLoginDialogLogsInAsAGuestOnOk() throws Exception {
        NEUnityAdapter.login("level-1");
        screen("NeLoginFragment");
        // Cancel only removes the dialog.
        tap(view(open(new NeQuickLoginFragment(), new Bundle()), "cancle"));
        assertNull(activity.getFragmentManager().findFragmentByTag("NeQuickLoginFragment"));
        // OK logs in as a guest, so the first-login screens and the bind prompt come up, and the
        // login type becomes 5.
        tap(view(open(new NeQuickLoginFragment(), new Bundle()), "ok"));
        JSONObject guest = loggedIn(true);
        assertEquals(String.valueOf(UserInfo.getUserId()), guest.getString("userId"));
        assertEquals(5, UserInfo.getLoginType());
    }
}
