/*
 * Drives the SDK's login screens under Robolectric the way a player would, then checks the JSON
 * messages the game's login listener receives. Every test begins with startGame. It clears the
 * SDK's static user state, starts a fresh AccountServer on the request URL and waits for init, and
 * tearDown stops that server again. The helpers share one polling loop: await advances the paused
 * main looper until a condition holds, screen waits for a fragment by its tag, and tap respects
 * the screens' 500 ms tap guard. nextLoginMessage takes and removes the oldest listener message,
 * so each reply is read once and in order.
 */
package com.netease.npsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.sh.login.BoltrendJSAPI;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.usercenter.widget.AutoLoginDialog;
import com.netease.npsdk.utils.IUtils;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import stubs.account.AccountServer;

/** A player logs in, out and in again through the screens, from the game's Unity calls to its listener. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * An empty Activity that Robolectric builds as the game's current activity; the SDK's screens
     * are looked up as fragments in its fragment manager.
     */
    public static class GameActivity extends Activity {
    }

    /**
     * A new server is started for every test and stopped in tearDown; tests empty its
     * accounts.sessions or register handlers on it to change what the SDK gets back.
     */
    private AccountServer server;
    /**
     * Holds the same object as UnityPlayer.currentActivity after startGame, and all screen, string
     * and toast lookups go through it.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // startGame must run before the next line, because it replaces UnityPlayer.currentActivity
        // with a newly built activity.
        server = startGame();
        activity = UnityPlayer.currentActivity;
    }

    /**
     * The game starts with no user logged in, against a new stand-in account server: its Activity,
     * its init and its login listener, until the login config is loaded.
     */
    static AccountServer startGame() throws Exception {
        // The debug and QA flags are set before NPConst.init, and the server is then started on
        // the REQUEST_SERVER_URL that is read after init.
        NPConst.DEBUG = true;
        NPConst.QA = 1;
        NPConst.init();
        AccountServer server = AccountServer.start(NPConst.REQUEST_SERVER_URL);
        UnityPlayer.currentActivity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Static state lives on between tests in the same JVM, so old messages, the init flag, the
        // user, the login flag and the saved account list are cleared before init; otherwise the
        // await below could pass on a stale true.
        UnityPlayer.messages.clear();
        NPConst.INIT_SUCCESS = false;
        UserInfo.reset();
        IUtils.setLoginFlag(false);
        NPUserCenter.instance().accountList.clear();
        // The object and method names passed here form the prefix of the listener's messages,
        // "Game.OnLogin: ", which nextLoginMessage filters on.
        NEUnityAdapter.init("Game", "OnInit");
        NEUnityAdapter.setLoginListener("Game", "OnLogin");
        // Blocks until the SDK reports init success, so the login config is loaded before any test
        // calls login.
        await(() -> NPConst.INIT_SUCCESS);
        return server;
    }

    @After
    public void tearDown() {
        // Each test starts its own server on the same URL, so this one must be stopped after every
        // test.
        server.stop();
    }

    /**
     * Polls up to 500 rounds. Each round sleeps 20 ms of real time so background replies can
     * arrive, then runs the main-looper tasks due in the next 100 ms of paused clock. That allows
     * about 10 s of real time and 50 s of looper time before the final check fails the test.
     */
    static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Checked once more after the loop, so a condition that never held fails the test here
        // instead of returning quietly.
        assertTrue(done.getAsBoolean());
    }

    /** The next message the game's login listener gets. */
    private JSONObject nextLoginMessage() throws Exception {
        // Waits for any login message, then takes the oldest one; removing it lets the next call
        // see the following reply, and a reply that a test skips is returned by its next call
        // instead.
        await(() -> UnityPlayer.messages.stream().anyMatch(m -> m.startsWith("Game.OnLogin: ")));
        String message = UnityPlayer.messages.stream().filter(m -> m.startsWith("Game.OnLogin: ")).findFirst().get();
        UnityPlayer.messages.remove(message);
        // The JSON after the prefix holds code and message, and on success also a data string.
        return new JSONObject(message.substring("Game.OnLogin: ".length()));
    }

    /**
     * Waits until the fragment with this tag exists, is added and has built its view; a fragment
     * found before layout would still have a null view.
     */
    private View screen(String tag) throws InterruptedException {
        await(() -> {
            Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
            return fragment != null && fragment.getView() != null && fragment.isAdded();
        });
        return activity.getFragmentManager().findFragmentByTag(tag).getView();
    }

    static View view(View screen, String id) {
        // Resolves the id from its resource name through ResourceUtils and searches for it under
        // the screen; a name that matches no view here gives null.
        return screen.findViewById(ResourceUtils.getResourceId(screen.getContext(), id));
    }

    /**
     * Sets the text directly, which fires the field's text-change listeners but sends no key
     * events; the cast fails on a view that is not a TextView.
     */
    static void type(View screen, String id, String text) {
        ((TextView) view(screen, id)).setText(text);
    }

    /** Taps as a player does, apart from the taps before (the screens drop a tap within 500 ms of the last). */
    static void tap(View view) throws InterruptedException {
        // A disabled view would ignore performClick, so the test fails here instead of timing out
        // later while waiting for a screen.
        assertTrue(view.isEnabled());
        // 501 ms is just past the 500 ms guard, so taps that follow one another in a test are
        // never dropped.
        Thread.sleep(501);
        view.performClick();
        // Runs what the click posted to the main looper before returning to the test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of the login-type list that shows this label. */
    private static void tapRow(View screen, String label) throws InterruptedException {
        // Each label sits inside a clickable row, so the label's parent is tapped; a missing label
        // fails the test with the label itself as the message.
        View row = find(screen, label);
        assertNotNull(label, row);
        tap((View) row.getParent());
    }

    /** The page's own JavaScript bridge, which the page calls. */
    public static BoltrendJSAPI bridge(Activity page) {
        // With a null text, find returns the first WebView in the page's window, and Robolectric's
        // shadow returns the object the page registered under the name BoltrendJSAPI.
        return (BoltrendJSAPI) shadowOf((WebView) find(page.getWindow().getDecorView(), null)).getJavascriptInterface("BoltrendJSAPI");
    }

    /** The TextView that shows this text, or with null the WebView, in the view's tree. */
    static View find(View view, String text) {
        // The search is depth-first in child order. A null text matches the first WebView, and any
        // other text matches a TextView whose text has exactly these characters.
        if (text == null ? view instanceof WebView : view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        // Neither this view nor any of its descendants matched.
        return null;
    }

    private String string(String name) {
        // Looks up the app's string resource by name, so the assertions compare against the same
        // text the screens show.
        return ResourceUtils.getString(activity, name);
    }

    /**
     * Agrees to the user agreement and closes the config's announcement on a first login, and for
     * a guest closes the bind prompt that follows, then awaits the login's answer.
     */
    private JSONObject afterLogin(boolean firstLogin, boolean guest) throws Exception {
        // On a first login the agreement screen and then the announcement come up before the
        // listener hears of success, so they are tapped through in that order; a guest also gets
        // the bind prompt after them.
        if (firstLogin) {
            tap(view(screen("NeUserProtocolSureFragment"), "btn_agree"));
            tap(view(screen("NeAnnouncementFragment"), "close"));
            if (guest) {
                tap(view(screen("NeLoginPromptFragment"), "close"));
            }
        }
        return nextLoginMessage();
    }

    /** The game logs out; its listener hears so. */
    private void logout() throws Exception {
        NEUnityAdapter.logout("level-1");
        JSONObject logout = nextLoginMessage();
        assertEquals(2, logout.getInt("code"));
        assertEquals("SwitchAccount", logout.getString("message"));
    }

    @Test
    public void emailLoginRefusesBadInputAndAWrongPasswordThenLogsInAndAgainTheSameDay() throws Exception {
        // Each login goes from the first login screen through the more-types list to the email
        // screen.
        NEUnityAdapter.login("level-1");
        tapRow(screen("NeLoginFragment"), string("more_login_type"));
        tapRow(screen("MoreLoginFragment"), string("ne_sh_login_type_email"));
        View email = screen("NeEmailLoginFragment");
        // The login button starts out disabled, and tap asserts that it is enabled once both
        // fields have text.
        assertFalse(view(email, "email_login").isEnabled());
        // An address without "@" is refused on this screen with the wrong-email toast.
        type(email, "ed_email", "player.mail.example");
        type(email, "ed_pass_word", "secret-1");
        tap(view(email, "email_login"));
        assertEquals(string("toastmsg_email_wrong"), ShadowToast.getTextOfLatestToast());

        // Forgot-password and register each start a page activity with its URL as an extra;
        // getNextStartedActivity hands back the started intents one at a time.
        tap(view(email, "forget_pass"));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(NPConst.RESET_PASSWPRD_URL, page.getStringExtra("url"));
        tap(view(email, "email_register"));
        assertEquals(NPConst.REGISTER_URL, shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

        type(email, "ed_email", "player@mail.example");
        type(email, "ed_pass_word", "secret-0");
        tap(view(email, "email_login"));
        // A wrong password reaches the listener as code 1, carrying the server's message text.
        JSONObject fail = nextLoginMessage();
        assertEquals(1, fail.getInt("code"));
        assertEquals("Wrong password.", fail.getString("message"));

        type(email, "ed_pass_word", "secret-1");
        tap(view(email, "email_login"));
        // First success on this install, so afterLogin taps through the agreement and the
        // announcement.
        JSONObject success = afterLogin(true, false);
        assertEquals(0, success.getInt("code"));
        // data is itself a JSON string, and its userId and token must match what UserInfo now
        // holds.
        JSONObject user = new JSONObject(success.getString("data"));
        assertEquals("Player One", user.getString("userName"));
        assertEquals(String.valueOf(UserInfo.getUserId()), user.getString("userId"));
        assertEquals(UserInfo.getSessionId(), user.getString("token"));
        // The logged-in account is saved at index 0 of the shared saved-account list.
        assertEquals("player@mail.example", NPUserCenter.instance().accountList.get(0).getAccount());

        // In again the same day: the announcement is not due, and the login screens close.
        logout();
        NEUnityAdapter.login("level-1");
        tapRow(screen("NeLoginFragment"), string("more_login_type"));
        tapRow(screen("MoreLoginFragment"), string("ne_sh_login_type_email"));
        View again = screen("NeEmailLoginFragment");
        type(again, "ed_email", "player@mail.example");
        type(again, "ed_pass_word", "secret-1");
        tap(view(again, "email_login"));
        assertEquals(0, afterLogin(false, false).getInt("code"));
        // After success the email screen and the first login screen are both removed from the
        // fragment manager.
        await(() -> activity.getFragmentManager().findFragmentByTag("NeEmailLoginFragment") == null
                && activity.getFragmentManager().findFragmentByTag("NeLoginFragment") == null);
    }

    @Test
    public void accountLoginIsSavedForAutoLoginUntilLogout() throws Exception {
        // With mType 3 the login opens NeBoltrendLoginFragment as its first screen.
        LoginInfo.mType = 3;
        NEUnityAdapter.login("level-1");
        View account = screen("NeBoltrendLoginFragment");
        // The field is typed twice; only the second text is what the login sends.
        type(account, "ed_email", "@");
        type(account, "ed_email", "player@mail.example");
        type(account, "ed_pass_word", "secret-1");
        tap(view(account, "email_login"));
        String userId = new JSONObject(afterLogin(true, false).getString("data")).getString("userId");

        // The game starts again: the saved session logs in by itself.
        UserInfo.reset();
        NEUnityAdapter.login("level-1");
        await(() -> ShadowDialog.getLatestDialog() instanceof AutoLoginDialog);
        JSONObject auto = nextLoginMessage();
        assertEquals(0, auto.getInt("code"));
        assertEquals(userId, new JSONObject(auto.getString("data")).getString("userId"));

        // A session the server no longer knows opens the login screen of its type.
        server.accounts.sessions.clear();
        NEUnityAdapter.login("level-1");
        View again = screen("NeBoltrendLoginFragment");
        assertEquals("The session has expired; log in again.", ShadowToast.getTextOfLatestToast());

        // So does a reply without the login answer.
        type(again, "ed_email", "player@mail.example");
        type(again, "ed_pass_word", "secret-1");
        tap(view(again, "email_login"));
        assertEquals(0, nextLoginMessage().getInt("code"));
        // This handler never replies, so the auto-login that follows gets no login answer and ends
        // in the login-failed toast and the login screen.
        server.register(NPSdkProtocol.AUTO_LOGIN_REQ, (payload, request, reply) -> { });
        UserInfo.reset();
        NEUnityAdapter.login("level-1");
        screen("NeBoltrendLoginFragment");
        assertEquals(string("toastmsg_login_fail"), ShadowToast.getTextOfLatestToast());

        // Closing the screen after a logout sends UserCloseUI, and the next login shows the screen
        // again, so the saved session is not used after a logout.
        logout();
        tap(view(screen("NeBoltrendLoginFragment"), "close"));
        assertEquals("UserCloseUI", nextLoginMessage().getString("message"));
        NEUnityAdapter.login("level-1");
        screen("NeBoltrendLoginFragment");
    }

    @Test
    public void guestIsCreatedThenReturnsFromItsRecordOrTokenFile() throws Exception {
        // External storage is marked as mounted so that the check below could find a file there;
        // the guest login must not write one.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        NEUnityAdapter.login("level-1");
        tapRow(screen("NeLoginFragment"), string("ne_sh_login_type_quick"));
        String guest = new JSONObject(afterLogin(true, true).getString("data")).getString("userId");
        // No ".Android" entry may be created in external storage.
        assertFalse(new File(Environment.getExternalStorageDirectory(), ".Android").exists());

        logout();
        NEUnityAdapter.login("level-1");
        tapRow(screen("NeLoginFragment"), string("ne_sh_login_type_quick"));
        // A second guest login skips the first-login screens and returns the same user id.
        assertEquals(guest, new JSONObject(afterLogin(false, true).getString("data")).getString("userId"));

        // Its record cleared: only the guest-token file in the app's files is left.
        activity.getSharedPreferences("NPAccount", 0).edit().clear().commit();
        logout();
        NEUnityAdapter.login("level-1");
        tapRow(screen("NeLoginFragment"), string("ne_sh_login_type_quick"));
        assertEquals(guest, new JSONObject(afterLogin(false, true).getString("data")).getString("userId"));

        // A guest the server no longer knows is told so, and a new guest is made.
        server.accounts.sessions.clear();
        logout();
        NEUnityAdapter.login("level-1");
        tapRow(screen("NeLoginFragment"), string("ne_sh_login_type_quick"));
        assertEquals("The session has expired; log in again.", nextLoginMessage().getString("message"));
        String newGuest = new JSONObject(afterLogin(true, true).getString("data")).getString("userId");
        assertNotEquals(guest, newGuest);

        // A reply without the login answer fails, and the guest logs in again with its session.
        server.register(NPSdkProtocol.AUTO_LOGIN_REQ, (payload, request, reply) -> { });
        logout();
        NEUnityAdapter.login("level-1");
        tapRow(screen("NeLoginFragment"), string("ne_sh_login_type_quick"));
        assertEquals(string("toastmsg_login_fail"), nextLoginMessage().getString("message"));
        assertEquals(newGuest, new JSONObject(afterLogin(false, true).getString("data")).getString("userId"));
    }
}
