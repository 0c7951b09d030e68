/*
 * Drives the SDK from NEUnityAdapter.login through the screens that can follow a login: the
 * agreement, the real-name form and its side screens, the announcement and the guest bind prompt.
 * Each test ends by checking the result that reaches the game as a "Game.OnLogin: " message in
 * UnityPlayer.messages. It also checks the WebView pages and the calls those pages make on the
 * bridge. setUp takes the server and activity that LoginTest.startGame prepares. The helpers
 * create server accounts, fill in the login screen, wait for fragments by tag, space taps 500 ms
 * apart and read SharedPreferences. Inside each test, later logins depend on the static LoginInfo
 * fields the test changes and on the preferences that earlier logins stored under the user id, so
 * the steps must stay in order.
 */
package com.netease.npsdk;

import static com.netease.npsdk.LoginTest.await;
import static com.netease.npsdk.LoginTest.bridge;
import static com.netease.npsdk.LoginTest.find;
import static com.netease.npsdk.LoginTest.type;
import static com.netease.npsdk.LoginTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.helper.NPSDKHelper;
import com.netease.npsdk.sh.login.NeWebViewActivity;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.profile.NeUserHelpActivity;
import com.netease.npsdk.usercenter.NPRealNameRegListener;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.ResourceUtils;
import com.netease.nusdk.base.NEUnityAdapter;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.account.AccountServer;

/** What follows a login, from the game's login call through the post-login screens to the game's listener. */
@RunWith(RobolectricTestRunner.class)
public class AfterLoginTest {
    /**
     * One day in milliseconds, used to move stored announcement times back.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private AccountServer server;
    private Activity activity;
    /**
     * Time of the last tap, used by tap to keep taps far enough apart for the screen to accept
     * them.
     */
    private long lastTap;

    @Before
    public void setUp() throws Exception {
        server = LoginTest.startGame();
        activity = UnityPlayer.currentActivity;
        // A config of account type 3: the login screen takes an email and password.
        LoginInfo.mType = 3;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A new account of the server that logs in with its email and password. */
    private String user(int verified) {
        Map<String, String> fields = new HashMap<>();
        fields.put("account", "player" + server.accounts.users.size() + "@mail.example");
        fields.put("password", "secret");
        fields.put("name", "Player");
        // Tests pass 0 here to get an unverified user, which the real-name form is shown to.
        fields.put("verified", String.valueOf(verified));
        server.accounts.addUser(fields);
        return fields.get("account");
    }

    /**
     * The game's login call. On the login screen the player then logs in with this email (or as
     * a guest, for "guest"); with null, the session saved on the device logs in by itself.
     */
    private void login(String email) throws Exception {
        // Runs any pending main-thread work from the previous login before the game calls login
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        NEUnityAdapter.login("level-1");
        if (email != null) {
            View screen = screen("NeBoltrendLoginFragment");
            if (email.equals("guest")) {
                // The tap goes to the parent of the view that shows the quick-login text, not to
                // the text view itself.
                tap((View) find(screen, ResourceUtils.getString(activity, "ne_sh_login_type_quick")).getParent());
            } else {
                type(screen, "ed_email", email);
                type(screen, "ed_pass_word", "secret");
                tap(view(screen, "email_login"));
            }
        }
    }

    /** The next message the game's login listener gets: its code, and its message on a failure. */
    private String nextLogin() throws Exception {
        // Waits for the listener's message and then removes it, so the next call finds the
        // following login's message and not this one again.
        await(() -> UnityPlayer.messages.stream().anyMatch(m -> m.startsWith("Game.OnLogin: ")));
        String message = UnityPlayer.messages.stream().filter(m -> m.startsWith("Game.OnLogin: ")).findFirst().get();
        UnityPlayer.messages.remove(message);
        JSONObject login = new JSONObject(message.substring("Game.OnLogin: ".length()));
        // A code of 0 becomes "success"; any other code gives the message, such as
        // "cancle_user_protocol".
        return login.getInt("code") == 0 ? "success" : login.getString("message");
    }

    private View screen(String tag) throws InterruptedException {
        // Waits until the fragment is added and its view is created, so getView below cannot
        // return null.
        await(() -> {
            Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
            return fragment != null && fragment.getView() != null && fragment.isAdded();
        });
        return activity.getFragmentManager().findFragmentByTag(tag).getView();
    }

    private boolean showing(String tag) {
        // Advances the looper by 100 ms so a pending dismissal finishes before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isAdded();
    }

    /** Taps as a player does, apart from the tap before (a screen drops a tap within 500 ms of its last). */
    private void tap(View view) throws InterruptedException {
        // If the last tap was 200 ms ago this sleeps 301 ms, so the gap is 501 ms and stays above
        // the 500 ms window.
        Thread.sleep(Math.max(0, lastTap + 501 - System.currentTimeMillis()));
        shadowOf(Looper.getMainLooper()).idle();
        // The tap is refused on a disabled view, so a test cannot press a control that a player
        // could not.
        assertTrue(view.isEnabled());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        lastTap = System.currentTimeMillis();
    }

    private SharedPreferences prefs(String name) {
        return activity.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The config as a server without an announcement sends it. */
    private void noAnnouncement() {
        // A version of -1 and a type of 0 keep the announcement from appearing in tests that are
        // about other screens.
        LoginInfo.mAnnouncementVersion = -1;
        LoginInfo.mAnnouncementType = 0;
    }

    @Test
    public void agreementIsAskedUntilAgreedAndItsLinksShowTheAgreementAndPrivacyPages() throws Exception {
        noAnnouncement();
        String email = user(1);
        login(email);
        View agreement = screen("NeUserProtocolSureFragment");
        tap(view(agreement, "show_protocol"));
        // The agreement link opens NeUserHelpActivity; building that activity from the captured
        // intent shows which URL its WebView loads.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(NeUserHelpActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(LoginInfo.mAgreeMentUrl, webView(Robolectric.buildActivity(NeUserHelpActivity.class, page).setup().get()));
        tap(view(agreement, "show_private"));
        page = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginInfo.mPrivacyUrl, webView(Robolectric.buildActivity(NeUserHelpActivity.class, page).setup().get()));

        // Cancelling the agreement ends the login with that code for the game.
        tap(view(agreement, "btn_cancle"));
        assertEquals("cancle_user_protocol", nextLogin());

        // A stored announcement flag of false shows the announcement in place of the agreement.
        login(email);
        View agree = screen("NeUserProtocolSureFragment");
        String uid = String.valueOf(UserInfo.getUserId());
        // Writing false under the user id before agreeing makes the announcement appear right
        // after the agreement.
        prefs("Announcement").edit().putBoolean(uid, false).commit();
        tap(view(agree, "btn_agree"));
        assertFalse(showing("NeUserProtocolSureFragment"));
        tap(view(screen("NeAnnouncementFragment"), "close"));
        assertEquals("success", nextLogin());
        // The accepted agreement and privacy versions are stored under the user id.
        assertEquals(3L, prefs("AgreeUserProtocol").getLong(uid, -1));
        assertEquals(2L, prefs("AgreeUserPrivate").getLong(uid, -1));

        // With both versions stored, the session login succeeds without showing the agreement
        // again.
        login(null);
        assertEquals("success", nextLogin());
        assertFalse(showing("NeUserProtocolSureFragment"));
    }

    /** The game's own real-name call, and the form that a config with isRealNameAuth 2 shows an unverified user. */
    @Test
    public void realNameFormAcceptsAnAdultBlocksAMinorAndEndsTheLoginWhenLeft() throws Exception {
        noAnnouncement();
        // With isRealNameAuth at 2, an unverified user sees the form after agreeing.
        LoginInfo.isRealNameAuth = 2;
        String adult = "110101199001011234";
        // BASIC_ISO_DATE gives yyyyMMdd; dropping its first digit and putting "2" at the end of
        // the prefix rebuilds the full date. For 20150601 this gives "1101012" + "0150601" +
        // "1234", a birth date ten years before today.
        String minor = "1101012" + LocalDate.now().minusYears(10).format(DateTimeFormatter.BASIC_ISO_DATE).substring(1) + "1234";
        String email = user(0);
        login(email);
        tap(view(screen("NeUserProtocolSureFragment"), "btn_agree"));
        View form = screen("NeRealNameAuthFragment");
        type(form, "ed_real_name", "LiLei");
        type(form, "ed_real_number", "12345");
        // Upload stays disabled while the phone field is empty.
        assertFalse(view(form, "upload").isEnabled());
        type(form, "ed_real_phone", "13800000000");
        tap(view(form, "upload"));
        // The number "12345" gets past the form and is rejected with this toast.
        await(() -> "Invalid name, ID number or mobile number.".equals(ShadowToast.getTextOfLatestToast()));
        tap(view(form, "close"));
        // Leaving the form asks for confirmation; agreeing here returns to the form, which keeps
        // what was typed into it.
        tap(view(screen("NeRealNameAuthNoCompleteFragment"), "btn_agree"));
        assertFalse(showing("NeRealNameAuthNoCompleteFragment"));
        // The name and phone are still filled in, so only the number changes.
        type(form, "ed_real_number", minor);
        tap(view(form, "upload"));
        // A minor's number leads to the block screen, and closing it ends the login with
        // "not_adults_auth".
        tap(view(screen("NeRealNameAuthBlockFragment"), "btn_agree"));
        assertEquals("not_adults_auth", nextLogin());

        login(email);
        tap(view(screen("NeRealNameAuthFragment"), "close"));
        // Cancelling the leave prompt ends the login with "not_real_name_auth".
        tap(view(screen("NeRealNameAuthNoCompleteFragment"), "btn_cancle"));
        assertEquals("not_real_name_auth", nextLogin());

        login(email);
        form = screen("NeRealNameAuthFragment");
        type(form, "ed_real_name", "LiLei");
        type(form, "ed_real_number", adult);
        type(form, "ed_real_phone", "13800000000");
        tap(view(form, "upload"));
        // Type 1 with a display time of now under this user, so no announcement follows the
        // verified screen and the login ends at once.
        LoginInfo.mAnnouncementType = 1;
        prefs("AnnouncementTime").edit().putLong(String.valueOf(UserInfo.getUserId()), System.currentTimeMillis()).commit();
        tap(view(screen("NeHaveRealNameAuthFragment"), "btn_agree"));
        assertEquals("success", nextLogin());
        assertFalse(showing("NeHaveRealNameAuthFragment"));
        // The server's record for the user is now marked verified.
        assertEquals("1", server.accounts.users.get(UserInfo.getUserId()).get("verified"));

        List<String> results = new ArrayList<>();
        NPRealNameRegListener listener = new NPRealNameRegListener() {
            @Override
            public void realNameRegSuccess(String msg) {
                results.add("block " + msg);
            }

            @Override
            public void realNameRegFail(String msg) {
                results.add(msg);
            }
        };
        // The success callback adds "block " before its message; the minor's number gives "block
        // 1" and an empty number gives "FAIL".
        NPSDKHelper.realNameRegister(activity, "HanMeimei", "13900000000", minor, listener);
        await(() -> results.size() == 1);
        NPSDKHelper.realNameRegister(activity, "HanMeimei", "13900000000", "", listener);
        await(() -> results.size() == 2);
        assertEquals("[block 1, FAIL]", results.toString());
    }

    /** The config's announcement: type 1 daily, 2 every login, 3 until closed, and any new version. */
    @Test
    public void announcementShowsByItsRulesAndThenEndsTheLogin() throws Exception {
        // noAnnouncement is not called, so the config's announcement shows after the agreement.
        login(user(1));
        tap(view(screen("NeUserProtocolSureFragment"), "btn_agree"));
        String uid = String.valueOf(UserInfo.getUserId());
        View notice = screen("NeAnnouncementFragment");
        assertEquals("http://portal-test.example/pass/notice", shadowOf((WebView) view(notice, "announcement")).getLastLoadedUrl());
        tap(view(notice, "close"));
        assertEquals("success", nextLogin());
        // Closing the announcement stores its version, 4, under the user id.
        assertEquals(4L, prefs("AnnouncementVersion").getLong(uid, -1));

        login(null);
        assertEquals("success", nextLogin());
        assertFalse(showing("NeAnnouncementFragment"));
        // Moving the stored time back one day makes the type-1 announcement due again.
        prefs("AnnouncementTime").edit().putLong(uid, prefs("AnnouncementTime").getLong(uid, 0) - DAY).commit();
        loginThroughAnnouncement();

        LoginInfo.mAnnouncementType = 2;
        loginThroughAnnouncement();

        // Type 3 does not show at first because the earlier closing is still stored; clearing
        // "closeAnnount" brings it back.
        LoginInfo.mAnnouncementType = 3;
        login(null);
        assertEquals("success", nextLogin());
        prefs("closeAnnount").edit().clear().commit();
        loginThroughAnnouncement();

        // A newer version shows again, and its number replaces the stored one.
        LoginInfo.mAnnouncementVersion = 5;
        loginThroughAnnouncement();
        assertEquals(5L, prefs("AnnouncementVersion").getLong(uid, -1));
    }

    /**
     * The saved session logs in, and the announcement must appear and be closed before the game
     * gets its result.
     */
    private void loginThroughAnnouncement() throws Exception {
        login(null);
        tap(view(screen("NeAnnouncementFragment"), "close"));
        assertEquals("success", nextLogin());
    }

    /** A guest closes the prompt; within the config's interval it does not return; after it, the guest binds through the page. */
    @Test
    public void guestIsPromptedToBindAndTheBindPageSwapsTheAccount() throws Exception {
        login("guest");
        tap(view(screen("NeUserProtocolSureFragment"), "btn_agree"));
        long guestId = UserInfo.getUserId();
        String uid = String.valueOf(guestId);
        tap(view(screen("NeAnnouncementFragment"), "close"));
        // After the agreement and the announcement, a guest also sees the bind prompt; closing it
        // lets the login finish.
        tap(view(screen("NeLoginPromptFragment"), "close"));
        assertEquals("success", nextLogin());

        // Right after it was closed, the prompt stays hidden.
        login(null);
        assertEquals("success", nextLogin());
        assertFalse(showing("NeLoginPromptFragment"));

        // Moving the stored prompt time back 25 hours puts it past the config's interval, so the
        // prompt returns.
        prefs("LoginPrompt").edit().putLong(uid, prefs("LoginPrompt").getLong(uid, 0) - 25 * 3600 * 1000L).commit();
        login(null);
        tap(view(screen("NeLoginPromptFragment"), "bind"));
        // Choosing to bind still reports the login as successful, and then the bind page opens.
        assertEquals("success", nextLogin());
        Activity bind = Robolectric.buildActivity(NeWebViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // Dots in the address are escaped for the regex, and the template may be 1 or 3; on a
        // mismatch the assertion reports the loaded URL.
        assertTrue(webView(bind), webView(bind).matches(NPConst.REGISTER_URL.replace(".", "\\.") + "\\?type=mobile&template=[13]&bind=1"));
        // The page's completion call replaces the guest's name, login type and account with the
        // bound ones.
        bridge(bind).bindAccountComplete("{\"nickName\": \"Bound\", \"userId\": " + guestId + ", \"account\": \"13800000009\", \"loginType\": \"mobile\"}");
        assertEquals("Bound 1 13800000009", UserInfo.getUserName() + " " + UserInfo.getLoginType() + " " + UserInfo.getAccount());
        assertTrue(bind.isFinishing());
        assertTrue(broadcasts().contains("BindAccount_game-1"));
        assertTrue(broadcasts().contains("ExitApp"));
    }

    /** The calls the portal's pages make on the bridge. */
    @Test
    public void pageBridgeCallsDoTheirJobs() throws Exception {
        Activity help = page(NPConst.USER_HELP);
        assertEquals(NPConst.USER_HELP, webView(help));
        // Before any login, the auth config is the empty string.
        assertEquals("", bridge(help).getConfig("{\"key\": \"auth\"}"));
        noAnnouncement();
        String email = user(0);
        login(email);
        tap(view(screen("NeUserProtocolSureFragment"), "btn_agree"));
        assertEquals("success", nextLogin());
        JSONObject auth = new JSONObject(bridge(help).getConfig("{\"key\": \"auth\"}"));
        // After the login, the auth config carries the current user id and ticket.
        assertEquals(UserInfo.getUserId() + " " + UserInfo.getTicket(), auth.getLong("userId") + " " + auth.getString("ticket"));
        assertEquals("86 " + email, bridge(help).getConfig("{\"key\": \"areaCode\"}") + " " + bridge(help).getConfig("{\"key\": \"account\"}"));
        assertEquals(LoginInfo.mPrivacyUrl, bridge(help).getConfig("{\"key\": \"privacyUrl\"}"));
        // Asking for privacyUrl also starts an activity with that URL as its "url" extra.
        assertEquals(LoginInfo.mPrivacyUrl, shadowOf(help).getNextStartedActivity().getStringExtra("url"));

        // With IS_USER_CENTER set, realNameSubmit marks the user verified and closes the page.
        NPConst.IS_USER_CENTER = true;
        bridge(help).realNameSubmit(1);
        assertEquals(1, UserInfo.getVerified());
        assertTrue(help.isFinishing());

        // With IS_CLICK_EMAIL_LOGIN false, finishing a password reset closes the page and sends
        // the ResetPwd broadcast.
        NPConst.IS_CLICK_EMAIL_LOGIN = false;
        Activity reset = page(NPConst.RESET_PASSWPRD_URL);
        bridge(reset).resetPwdComplete(0);
        assertTrue(reset.isFinishing());
        assertTrue(broadcasts().contains("ResetPwd_game-1"));

        Activity register = page(NPConst.REGISTER_URL);
        // Activation opens the link in a browser through an ACTION_VIEW intent and closes the
        // page.
        bridge(register).activateAccount("http://portal-test.example/pass/activate?code=1");
        Intent browser = shadowOf(register).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://portal-test.example/pass/activate?code=1", browser.getAction() + " " + browser.getData());
        assertTrue(register.isFinishing());
    }

    private Activity page(String url) {
        // Opens NeWebViewActivity with the URL passed in its "url" extra, just as the SDK's own
        // pages receive it.
        return Robolectric.buildActivity(NeWebViewActivity.class, new Intent(activity, NeWebViewActivity.class).putExtra("url", url)).setup().get();
    }

    private static List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        // Collects the actions of all broadcasts the application has sent so far, so later checks
        // also see earlier broadcasts.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    private static String webView(Activity page) {
        // Returns the last URL loaded by the WebView that find locates in the page's decor view.
        return shadowOf((WebView) find(page.getWindow().getDecorView(), null)).getLastLoadedUrl();
    }
}
