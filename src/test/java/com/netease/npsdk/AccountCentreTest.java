/*
 * Drives the account centre as a game would: calls through NEUnityAdapter and NPSDKHelper, taps on
 * views found by resource name, and each started screen brought up from its intent, while an
 * AccountServer answers at the SDK's request URL. setUp sets debug and QA config, starts the
 * server and waits for the adapter's init to set INIT_SUCCESS; login then registers a server user
 * and session, fills UserInfo and fires the listener that the game's login call left. Outcomes are
 * read from screens, UserInfo, the server's users, toasts and the game's message list. tearDown
 * stops the server and clears the user and the login flag.
 */
package com.netease.npsdk;

import static com.netease.npsdk.LoginTest.bridge;
import static com.netease.nusdk.GameAdapterTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.helper.NPSDKHelper;
import com.netease.npsdk.sh.login.NeWebViewActivity;
import com.netease.npsdk.sh.profile.NeEditUserNameActivity;
import com.netease.npsdk.sh.profile.NePersonalInfoActivity;
import com.netease.npsdk.sh.profile.NeProfileActivity;
import com.netease.npsdk.sh.profile.NeProfilePortActivity;
import com.netease.npsdk.sh.profile.NeSelectUserIconActivity;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.NPUserInfo;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.IUtils;
import com.netease.nusdk.base.NEUnityAdapter;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import stubs.account.AccountServer;
import stubs.account.ProfileCommands;

/** The account centre, from the game's calls and the floating button, against the account server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountCentreTest {
    public static class GameActivity extends Activity {
    }

    private AccountServer server;
    private Activity game;
    /**
     * The id the server gave the user in the latest login call; several expected texts are built
     * from it.
     */
    private long userId;

    @Before
    public void setUp() throws Exception {
        // DEBUG and QA are set before NPConst.init, and the server is started at
        // REQUEST_SERVER_URL only after init.
        NPConst.DEBUG = true;
        NPConst.QA = 1;
        NPConst.init();
        server = AccountServer.start(NPConst.REQUEST_SERVER_URL);
        // INIT_SUCCESS and the login listener are reset so values left by the previous test cannot
        // satisfy the await below; the game activity and an empty message list are in place before
        // the adapter's init.
        NPConst.INIT_SUCCESS = false;
        NPSDKHelper.loginListener = null;
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        UnityPlayer.currentActivity = game;
        UnityPlayer.messages.clear();
        NEUnityAdapter.init("Game", "OnInit");
        NEUnityAdapter.setLoginListener("Game", "OnLogin");
        await(() -> NPConst.INIT_SUCCESS);
    }

    @After
    public void tearDown() {
        server.stop();
        UserInfo.reset();
        IUtils.setLoginFlag(false);
    }

    /** Logs in after the game's login call, as the login screen ends a login: UserInfo as the server's reply fills it. */
    private void login(int loginType) throws InterruptedException {
        NEUnityAdapter.login("level-1");
        // loginSuccess can only be called once the game's login call has left a listener in
        // NPUserCenter; UserInfo and the login flag are filled first so the centre finds them.
        await(() -> NPUserCenter.instance().getLoginListener() != null);
        Map<String, String> fields = new HashMap<>();
        fields.put("name", "Player");
        fields.put("account", "player@example.com");
        fields.put("avatar", NPConst.GET_USER_AVATARS + "/1.png");
        userId = server.accounts.addUser(fields);
        // The caller picks the type: tests use 1, and 5 for a guest, whom the centre shows a bind
        // button.
        UserInfo.setLoginType(loginType);
        UserInfo.setUserName("Player");
        UserInfo.setUserId(userId);
        UserInfo.setSessionId(server.accounts.newSession(userId));
        UserInfo.setAccount(fields.get("account"));
        UserInfo.setAvatarUrl(fields.get("avatar"));
        IUtils.setLoginFlag(true);
        NPUserCenter.instance().getLoginListener().loginSuccess(new NPUserInfo(userId, "Player", UserInfo.getSessionId(), ""));
    }

    /** The screen that the activity started last, brought up as the system would. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so each call reads the next one;
        // the screen is built with that intent so its extras reach it, and setup() runs it through
        // resume.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup();
    }

    private static View view(Activity activity, String id) {
        // Ids are looked up by name at run time; getIdentifier gives 0 for a name it does not
        // know.
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    private static String text(Activity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    /** A player's tap, after the screen's 500 ms guard against double taps. */
    private static void tap(Activity activity, String id) throws InterruptedException {
        // 510 ms clears the 500 ms guard; idling the main looper then runs whatever the click
        // posted.
        Thread.sleep(510);
        view(activity, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void centreOpensInTheGamesOrientationWithTheUsersDetailsAndButtons() throws Exception {
        login(1);
        NEUnityAdapter.setData("userCenter", "");
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        NeProfilePortActivity port = next(game, NeProfilePortActivity.class).get();
        // Type 1 in portrait: the centre shows the name, ID: plus the id and the SDK version
        // prefixed with a, hides bind and shows password change; the avatar loads later, hence the
        // await.
        assertEquals("Player", text(port, "user_name"));
        assertEquals("ID:" + userId, text(port, "user_id"));
        assertEquals("a" + NPConst.NPSDK_VERSION, text(port, "boltend_sdk_version"));
        assertEquals(View.GONE, view(port, "bind_account").getVisibility());
        assertEquals(View.VISIBLE, view(port, "change_pass").getVisibility());
        await(() -> ((ImageView) view(port, "user_icon")).getDrawable() != null);

        // As a guest (5) and with the land qualifier, entering the centre starts NeProfileActivity
        // instead of the portrait screen, with bind and reming shown.
        UserInfo.setLoginType(5);
        RuntimeEnvironment.setQualifiers("+land");
        NPSDKHelper.enterUserCenter(game);
        NeProfileActivity land = next(game, NeProfileActivity.class).get();
        assertEquals(View.VISIBLE, view(land, "bind_account").getVisibility());
        assertEquals(View.VISIBLE, view(land, "reming").getVisibility());
        // The login config has real-name accounts (1): a guest gets no password page.
        assertEquals(View.GONE, view(land, "change_pass").getVisibility());
    }

    @Test
    public void helpPasswordAndBindOpenTheirWebPages() throws Exception {
        login(1);
        NPSDKHelper.enterUserCenter(game);
        NeProfilePortActivity centre = next(game, NeProfilePortActivity.class).get();
        // Each button opens NeWebViewActivity with its page in the url extra: help gets USER_HELP,
        // password change gets USER_MANNAGE with type mobile.
        tap(centre, "user_help");
        Intent help = shadowOf(centre).getNextStartedActivity();
        assertEquals(NeWebViewActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(NPConst.USER_HELP, help.getStringExtra("url"));
        tap(centre, "change_pass");
        Intent manage = shadowOf(centre).getNextStartedActivity();
        assertEquals(NPConst.USER_MANNAGE, manage.getStringExtra("url"));
        assertEquals("mobile", manage.getStringExtra("type"));

        UserInfo.setLoginType(5);
        // showUserCenter opens the same portrait screen; as a guest the bind button gives
        // REGISTER_URL with bind 1.
        NPSDKHelper.showUserCenter(game);
        NeProfilePortActivity guest = next(game, NeProfilePortActivity.class).get();
        tap(guest, "bind_account");
        Intent bind = shadowOf(guest).getNextStartedActivity();
        assertEquals(NPConst.REGISTER_URL, bind.getStringExtra("url"));
        assertEquals("mobile", bind.getStringExtra("type"));
        // The config's login types hold the email login (3), so the page gets template 1.
        assertEquals(1, bind.getIntExtra("template", 0));
        assertEquals(1, bind.getIntExtra("bind", 0));
    }

    @Test
    public void switchAccountLogsTheGameOutAndTheNextLoginShowsTheLoginScreen() throws Exception {
        login(1);
        // The fragment from this login is kept so the later await can require a different
        // instance, showing that the next login call built the login screen again.
        Fragment first = game.getFragmentManager().findFragmentByTag("NeLoginFragment");
        NPSDKHelper.enterUserCenter(game);
        NeProfilePortActivity centre = next(game, NeProfilePortActivity.class).get();
        tap(centre, "change_user");
        // The tap finishes the centre at once; the logout reaches the game as an OnLogin message
        // with code 2 and SwitchAccount.
        assertTrue(centre.isFinishing());
        String logout = "Game.OnLogin: " + NEUnityAdapter.toLoginString(2, "SwitchAccount", "");
        await(() -> UnityPlayer.messages.contains(logout));

        NEUnityAdapter.login("level-1");
        await(() -> game.getFragmentManager().findFragmentByTag("NeLoginFragment") != null
                && game.getFragmentManager().findFragmentByTag("NeLoginFragment") != first);
    }

    @Test
    public void aPasswordChangeOrABindClosesTheCentreAndLogsTheGameOut() throws Exception {
        String logout = "Game.OnLogin: " + NEUnityAdapter.toLoginString(2, "SwitchAccount", "");
        login(1);
        NPSDKHelper.enterUserCenter(game);
        NeProfilePortActivity centre = next(game, NeProfilePortActivity.class).get();
        tap(centre, "change_pass");
        // The web page's bridge reports the reset; result 0 must close the centre and log the game
        // out.
        bridge(next(centre, NeWebViewActivity.class).get()).resetPwdComplete(0);
        await(() -> centre.isFinishing() && UnityPlayer.messages.contains(logout));

        // Cleared so the next await proves a second logout rather than matching the first; the
        // bind reply's JSON carries this user's id, and afterwards the login flag is off.
        UnityPlayer.messages.clear();
        login(5);
        NPSDKHelper.enterUserCenter(game);
        NeProfilePortActivity guest = next(game, NeProfilePortActivity.class).get();
        tap(guest, "bind_account");
        bridge(next(guest, NeWebViewActivity.class).get()).bindAccountComplete(
                "{\"userId\":" + userId + ",\"nickName\":\"Player\",\"account\":\"13800000009\",\"loginType\":\"mobile\"}");
        await(() -> guest.isFinishing() && UnityPlayer.messages.contains(logout));
        assertFalse(IUtils.getLoginFlag());
    }

    @Test
    public void personalInfoEditsTheNicknameAndTheServerMayRefuseIt() throws Exception {
        login(1);
        // A second user named Taken makes the server refuse that nickname; peek leaves the
        // centre's intent in place for next, and keeps it for receiveResult later.
        server.accounts.addUser(Collections.singletonMap("name", "Taken"));
        NPSDKHelper.enterUserCenter(game);
        NeProfilePortActivity centre = next(game, NeProfilePortActivity.class).get();
        tap(centre, "user_profile");
        Intent infoIntent = shadowOf(centre).peekNextStartedActivity();
        ActivityController<NePersonalInfoActivity> info = next(centre, NePersonalInfoActivity.class);
        assertEquals("Player", text(info.get(), "user_name"));
        assertEquals("ID:" + userId, text(info.get(), "user_id"));
        assertEquals("player@example.com", text(info.get(), "user_account"));

        tap(info.get(), "edit_name");
        NeEditUserNameActivity edit = next(info.get(), NeEditUserNameActivity.class).get();
        TextView name = (TextView) view(edit, "edit_user_name");
        // An empty name disables save; the refused name leaves the screen open, shows
        // ProfileCommands.REFUSED as a toast and keeps the old name.
        name.setText("");
        assertFalse(view(edit, "save").isEnabled());
        name.setText("Taken");
        tap(edit, "save");
        await(() -> ProfileCommands.REFUSED.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());
        assertEquals("Player", UserInfo.getUserName());
        name.setText("Hero");
        // Hero is accepted: the screen finishes and both UserInfo and the server hold the new
        // name.
        tap(edit, "save");
        await(edit::isFinishing);
        assertEquals("Hero", UserInfo.getUserName());
        assertEquals("Hero", server.accounts.users.get(userId).get("name"));

        // Pausing and resuming the info screen shows the new name, and the centre shows it too
        // after a cancelled result from that screen.
        info.pause().resume();
        assertEquals("Hero", text(info.get(), "user_name"));
        tap(info.get(), "back");
        shadowOf(centre).receiveResult(infoIntent, Activity.RESULT_CANCELED, null);
        assertEquals("Hero", text(centre, "user_name"));
    }

    @Test
    public void pickedAvatarComesFromTheServersListAndIsSaved() throws Exception {
        login(1);
        NPSDKHelper.enterUserCenter(game);
        NeProfilePortActivity centre = next(game, NeProfilePortActivity.class).get();
        tap(centre, "user_profile");
        ActivityController<NePersonalInfoActivity> info = next(centre, NePersonalInfoActivity.class);
        tap(info.get(), "edit_icon");
        NeSelectUserIconActivity pick = next(info.get(), NeSelectUserIconActivity.class).get();
        GridView grid = (GridView) view(pick, "select_user_icon_grid_view");
        // The grid fills from the server's avatar list with 4 items and the current icon loads;
        // save stays off until an item is picked.
        await(() -> grid.getAdapter() != null && grid.getChildCount() == 4);
        await(() -> ((ImageView) view(pick, "icon")).getDrawable() != null);
        assertFalse(view(pick, "save").isEnabled());
        // Picking position 2 and saving must store the 2.png address in UserInfo and on the
        // server.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        tap(pick, "save");
        await(pick::isFinishing);
        String chosen = NPConst.GET_USER_AVATARS + "/2.png";
        assertEquals(chosen, UserInfo.getAvatarUrl());
        assertEquals(chosen, server.accounts.users.get(userId).get("avatar"));
    }

    @Test
    public void floatingButtonOpensTheCentreUntilTheGameHidesIt() throws Exception {
        login(1);
        // The button exists once logged in and opens the portrait centre; hideFloatView removes it
        // from the game's views and showFloatView brings it back.
        View button = view(game, "ne_sh_float_button");
        button.performClick();
        next(game, NeProfilePortActivity.class);
        NEUnityAdapter.setData("hideFloatView", "");
        await(() -> view(game, "ne_sh_float_button") == null);
        NEUnityAdapter.setData("showFloatView", "");
        await(() -> view(game, "ne_sh_float_button") != null);
    }
}
