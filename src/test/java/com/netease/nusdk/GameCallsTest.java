/*
 * Checks how the game's data, role, lifecycle and request calls fan out from the adapters. Their
 * effects land in several places: the recording AccountCentre placed into NPSdkImpl's static
 * instance, the API-check broadcasts, the static event lists of the tracking libraries, and the
 * AccountServer and AnalyticsReceiver servers. setUp builds a fresh activity, switches NPConst to
 * debug and QA, installs the recorder by reflection and empties the event lists. tearDown removes
 * the recorder and clears the login flag and UserInfo so that no state reaches the next test.
 * Calls answered on other threads are waited for with GameAdapterTest.await before any record is
 * compared.
 */
package com.netease.nusdk;

import static com.netease.nusdk.GameAdapterTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mobidroid.AnalyticsDatabase;
import com.netease.mobidroid.DAConfig;
import com.netease.mobidroid.DATracker;
import com.netease.npsdk.analysis.NpAnalysis;
import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.helper.NPInfoListener;
import com.netease.npsdk.helper.NPSDKHelper;
import com.netease.npsdk.helper.NPSdkImpl;
import com.netease.npsdk.usercenter.NPRoleInfo;
import com.netease.npsdk.usercenter.NPSubmitRoleListener;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.IUtils;
import com.netease.nusdk.base.NENativeAdapter;
import com.netease.nusdk.base.NEUnityAdapter;
import com.netease.nusdk.helper.NEOnlineHelper;
import com.reyun.tracking.sdk.Tracking;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.common.lib.EventUtils;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.account.AccountServer;
import stubs.analytics.AnalyticsReceiver;
import stubs.game.GameLibrary;

/** The game's calls through the channel (exit, role and data keys, lifecycle, role/anti-addiction/gift-code requests). */
@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {
    /** The account centre's members of NPSdkImpl, recorded where the code hands them on. */
    static class AccountCentre extends NPSdkImpl {
        /**
         * The list is synchronized because the float view calls arrive on other threads while the
         * test thread reads its size.
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public void showUserCenter(Activity activity) {
            calls.add("showUserCenter");
        }

        @Override
        public void showFloatView(Activity activity) {
            calls.add("showFloatView");
        }

        @Override
        public void hideFloatView(Activity activity) {
            calls.add("hideFloatView");
        }
    }

    private Application app;
    private Activity activity;
    /**
     * JUnit makes a new test instance per test, so each test starts with an empty recorder.
     */
    private AccountCentre centre = new AccountCentre();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(GameAdapterTest.GameActivity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        NPConst.DEBUG = true;
        NPConst.QA = 1;
        NPConst.init();
        NPConst.INIT_SUCCESS = false;
        set(NPSdkImpl.class, "instance", centre);
        // These static lists belong to the tracking libraries and keep their entries between
        // tests, so each test starts them empty.
        for (List<String> calls : Arrays.asList(Tracking.calls, AppLogNewUtils.events, EventUtils.events, TeaAgent.calls)) {
            calls.clear();
        }
    }

    @After
    public void tearDown() throws Exception {
        set(NPSdkImpl.class, "instance", null);
        // The login flag and UserInfo are static. The lifecycle and request tests change them, so
        // they are reset here.
        IUtils.setLoginFlag(false);
        UserInfo.reset();
    }

    /**
     * Writes a static field by reflection, private ones included. Passing null clears it, as
     * tearDown does for the NPSdkImpl instance.
     */
    static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The game is published through channel 32 (Toutiao), which turns on the AppLog events. */
    void channel32() {
        Bundle metaData = new Bundle();
        metaData.putInt("com.npsdk.middlechannelid", 32);
        // Only this package's metadata is replaced, so the channel id reads as 32 for the rest of
        // this test.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
    }

    /** Each API-check broadcast so far as "ctText value". */
    List<String> broadcasts() {
        List<String> list = new ArrayList<>();
        // Robolectric keeps every broadcast sent since the last clearBroadcastIntents, so earlier
        // ones are listed unless a test clears them first.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            assertEquals("com.netease.nusdk.apichecker.bcr", intent.getAction());
            assertEquals(app.getPackageName(), intent.getPackage());
            String value = intent.getStringExtra("value");
            // For example, ctText enterServer with value z1 gives "enterServer z1". With no value
            // extra only the ctText is kept, as in "exit".
            list.add(intent.getStringExtra("ctText") + (value == null ? "" : " " + value));
        }
        return list;
    }

    @Test
    public void nativeExitIsLeftToTheGame() throws Exception {
        GameLibrary.load();
        NENativeAdapter.init(activity, Runnable::run);
        // With limit -1, split keeps trailing empty strings, so the piece count is one more than
        // the number of onNoExiterProvide() entries: "a onNoExiterProvide() b" gives 2. Counting
        // before and after the call ignores entries left by earlier tests.
        int before = GameLibrary.calls().split("onNoExiterProvide\\(\\)", -1).length;
        NENativeAdapter.exit();
        await(() -> GameLibrary.calls().split("onNoExiterProvide\\(\\)", -1).length == before + 1);
        // Exit also sends an API-check broadcast, even though the game is left to handle exiting.
        assertTrue(broadcasts().contains("exit"));
    }

    @Test
    public void roleAndDataKeysReachTheSdk() throws Exception {
        channel32();
        NEOnlineHelper.onCreate(activity);
        // the float view calls are posted from threads of their own: one at a time keeps their order
        NEUnityAdapter.setData("showFloatView", "");
        // Waiting for the first call before going on keeps this showFloatView ahead of the later
        // float view calls.
        await(() -> centre.calls.size() == 1);
        NEOnlineHelper.login(activity, "level-1");
        // Broadcasts from onCreate and login are dropped, so only those from the role and data
        // keys below are compared.
        shadowOf(app).clearBroadcastIntents();
        NEUnityAdapter.setRoleData("r1", "Hero", "12", "z1", "Zone One");
        NEUnityAdapter.setData("userCenter", "");
        NEUnityAdapter.setData("showFloatView", "");
        // userCenter and the second showFloatView bring the recorder to three calls. The wait
        // keeps them ahead of hideFloatView.
        await(() -> centre.calls.size() == 3);
        NEUnityAdapter.setData("enterServer", "z1");
        NEUnityAdapter.setData("createrole", "{\"roleId\":\"r1\",\"RoleName\":\"Hero\"}");
        NEUnityAdapter.setData("levelup", "{\"roleLevel\":\"13\"}");
        // A level written as Lv.14 is still broadcast, but only the plain 13 becomes an
        // update_level event.
        NEUnityAdapter.setData("levelup", "{\"roleLevel\":\"Lv.14\"}");
        // An unknown key leaves no broadcast and no centre call, as the lists checked below show.
        NEUnityAdapter.setData("noSuchKey", "x");
        NEUnityAdapter.setData("hideFloatView", "");
        await(() -> centre.calls.size() == 4);
        // userCenter and the float view keys send no broadcast. Only setRoleData and the other
        // data keys appear here.
        assertEquals(Arrays.asList("setRoleData roleId = r1 roleName = Hero roleLevel = 12 zoneId = z1 zoneName = Zone One",
                "enterServer z1", "createrole {\"roleId\":\"r1\",\"RoleName\":\"Hero\"}", "levelup {\"roleLevel\":\"13\"}",
                "levelup {\"roleLevel\":\"Lv.14\"}"), broadcasts());
        // Both sides are rendered through JSONObject, so key order matches. The event keys are
        // lower case even though the game sent roleId and RoleName.
        assertEquals(Arrays.asList("set_role_data " + new JSONObject("{\"roleid\":\"r1\",\"rolename\":\"Hero\",\"rolelevel\":\"12\","
                        + "\"zoneid\":\"z1\",\"zonename\":\"Zone One\"}"),
                "create_gamerole " + new JSONObject("{\"roleid\":\"r1\",\"rolename\":\"Hero\"}")), AppLogNewUtils.events);
        assertEquals(Collections.singletonList("update_level(13)"), EventUtils.events);
        assertEquals(Arrays.asList("showFloatView", "showUserCenter", "showFloatView", "hideFloatView"), centre.calls);
    }

    @Test
    public void submitKeysReachTheAnalytics() throws Exception {
        // The analytics singletons are cleared so that this test builds them again under the send
        // settings given below.
        for (Class<?> type : new Class<?>[] {DATracker.class, AnalyticsDatabase.class}) {
            set(type, "instance", null);
        }
        set(NpAnalysis.class, "sAnalysis", null);
        AnalyticsReceiver receiver = AnalyticsReceiver.start();
        try {
            DAConfig.getInstance().setSendEnabled(true);
            // Sending is turned on and routed through the receiver's socket factory, so uploads
            // can be read back through receiver.records.
            DAConfig.getInstance().setSslSocketFactory(receiver.socketFactory());
            NEOnlineHelper.onCreate(activity);
            shadowOf(app).clearBroadcastIntents();
            NEUnityAdapter.setData("submitReg", "u1");
            NEUnityAdapter.setData("submitLogin", "u1");
            NEUnityAdapter.setData("submitPayment", "{\"transactionId\":\"T1\",\"paymentType\":\"wechat\","
                    + "\"currencyType\":\"CNY\",\"currencyAmount\":6.5}");
            NEUnityAdapter.setData("submitEvent", "open_shop");
            // Four keys lead to five Tracking calls, and the test waits for all of them.
            await(() -> Tracking.calls.size() == 5);
            // The third broadcast is the payment one. Its fields travel as separate extras, with
            // the amount as a float, 6.5.
            Intent payment = shadowOf(app).getBroadcastIntents().get(2);
            assertEquals(Arrays.asList("submitPayment", "T1", "wechat", "CNY", 6.5f), Arrays.asList(payment.getStringExtra("ctText"),
                    payment.getStringExtra("transactionId"), payment.getStringExtra("paymentType"),
                    payment.getStringExtra("currencyType"), payment.getFloatExtra("amount", 0)));
            // submitEvent sends no broadcast. The payment broadcast has no value extra, so only
            // its ctText shows.
            assertEquals(Arrays.asList("submitReg u1", "submitLogin u1", "submitPayment"), broadcasts());

            DATracker.getInstance().upload();
            Map<String, JSONObject> records = new HashMap<>();
            // Polls at most 200 times at 50 ms. Each round, records with other event ids are
            // dropped, so size() counts only the four wanted ids. A later record with the same id
            // replaces an earlier one.
            for (int i = 0; i < 200 && records.size() < 4; i++) {
                Thread.sleep(50);
                for (JSONObject record : receiver.records("receiver")) {
                    records.put(record.optString("eventId"), record);
                }
                records.keySet().retainAll(Arrays.asList("da_u_signup", "da_u_login", "da_orderPay", "open_shop"));
            }
            assertEquals("u1", records.get("da_u_signup").getJSONObject("attributes").getString("newUserId"));
            assertEquals("u1", records.get("da_u_login").getString("userId"));
            assertEquals("T1", records.get("da_orderPay").getJSONObject("attributes").getString("transactionId"));
            assertTrue(records.containsKey("open_shop"));
        } finally {
            // The receiver is stopped in finally so that a failed assertion does not leave it
            // running into later tests.
            receiver.stop();
        }
    }

    @Test
    public void getDataKeysMusicAndVersionAnswerTheGame() throws Exception {
        GameLibrary.load();
        NENativeAdapter.init(activity, Runnable::run);
        // The avatar and ticket are set on UserInfo so that getData can read them back unchanged.
        UserInfo.setAvatarUrl("http://portal-test.example/a.png");
        UserInfo.setTicket("ticket-1");
        // An unknown key answers with an error string, not with the default d that was passed in.
        assertEquals(Arrays.asList("YES", "YES", "http://portal-test.example/a.png", "ticket-1", "Error: unsupported key"),
                Arrays.asList(NENativeAdapter.getData("isUserCenterExist", "NO"), NENativeAdapter.getData("isFloatWindowExist", "NO"),
                        NENativeAdapter.getData("userAvatar", ""), NENativeAdapter.getData("userTicket", ""),
                        NENativeAdapter.getData("noSuchKey", "d")));
        // A null key gets its own error answer.
        assertEquals("Error: key is null", NEOnlineHelper.getData(activity, null, null));
        assertTrue(NENativeAdapter.isMusicEnabled());
        assertEquals("2.1.2", NENativeAdapter.getSdkVersion());
    }

    @Test
    public void lifecycleReachesTheChannelAndTheSdk() throws Exception {
        channel32();
        GameLibrary.load();
        NENativeAdapter.init(activity, Runnable::run);
        NEOnlineHelper.onCreate(activity);
        // The login flag is on before onStart, and the recorder later sees showFloatView followed
        // by two hideFloatView calls.
        IUtils.setLoginFlag(true);
        shadowOf(app).clearBroadcastIntents();
        NEOnlineHelper.onStart(activity);
        NEUnityAdapter.onResume();
        NENativeAdapter.onPause();
        NEUnityAdapter.onStop();
        NENativeAdapter.onRestart();
        NEUnityAdapter.onDestroy();
        // Six broadcasts are awaited. onActivityResult is called only after that wait, so its
        // broadcast is seventh.
        await(() -> broadcasts().size() == 6);
        NEOnlineHelper.onActivityResult(activity, 1, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("onStart", "onResume", "onPause", "onStop", "onRestart", "onDestroy", "onActivityResult"), broadcasts());
        assertEquals(Arrays.asList("showFloatView", "hideFloatView", "hideFloatView"), centre.calls);
        // Only the last two TeaAgent calls are compared, so calls made during init and onCreate do
        // not matter.
        assertEquals(Arrays.asList("onResume(GameActivity)", "onPause(GameActivity)"), TeaAgent.calls.subList(TeaAgent.calls.size() - 2, TeaAgent.calls.size()));
        assertEquals("exitSdk()", Tracking.calls.get(Tracking.calls.size() - 1));
    }

    @Test
    public void roleAntiAddictionAndGiftCodeGoToTheServer() throws Exception {
        // The server listens at the SDK's request URL, so the requests below reach it.
        AccountServer server = AccountServer.start(NPConst.REQUEST_SERVER_URL);
        List<String> answers = Collections.synchronizedList(new ArrayList<String>());
        NPInfoListener listener = (code, info) -> answers.add(code + " " + info);
        try {
            Map<String, String> fields = new HashMap<>();
            fields.put("IDNum", "110101199001011234");
            long userId = server.accounts.addUser(fields);
            UserInfo.setUserId(userId);
            // The session is issued by the server for this user, so the requests below are made as
            // a known user.
            UserInfo.setSessionId(server.accounts.newSession(userId));
            NPSDKHelper.submitRoleInfo(activity, new NPRoleInfo("r1", "Hero", "12", "z1", "Zone One"), new NPSubmitRoleListener() {
                @Override
                public void submitRoleSuccess(String info) {
                    answers.add("saved " + info);
                }

                @Override
                public void submitRoleFail(String error) {
                    answers.add("failed " + error);
                }
            });
            // Each request is awaited before the next one starts, so answers holds them in call
            // order.
            await(() -> answers.size() == 1);
            NPSDKHelper.antiAddictionQuery(activity, listener);
            await(() -> answers.size() == 2);
            NPSDKHelper.checkGiftCode(activity, "WELCOME-2026", listener);
            await(() -> answers.size() == 3);
            // The same gift code a second time is answered with code 13, already used.
            NPSDKHelper.checkGiftCode(activity, "WELCOME-2026", listener);
            await(() -> answers.size() == 4);
            assertEquals(Arrays.asList("saved role saved", "0 {\"realName\":1,\"adult\":1}", "0 100 gold",
                    "13 gift code already used"), answers);
            // The zone name sent with the role was stored on the user's record on the server.
            assertEquals("Zone One", server.accounts.users.get(userId).get("zoneName"));
        } finally {
            server.stop();
        }
        // With the server stopped, the request fails with code 10 and a network error message.
        NPSDKHelper.checkGiftCode(activity, "SPRING-PACK", listener);
        await(() -> answers.size() == 5);
        assertEquals("10 Network error. Please try again.", answers.get(4));
    }
}
