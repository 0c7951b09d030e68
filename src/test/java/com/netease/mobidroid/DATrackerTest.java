/*
 * Checks the tracker end to end: each test calls DATracker, its People object or activity
 * lifecycle hooks, then reads the JSON records that an AnalyticsReceiver collects per endpoint,
 * such as receiver, da_activate, debug and activate. setUp resets the static singletons, starts a
 * receiver, points DAConfig's socket factory at it and enables a tracker with key-1, store and
 * 1.0. Work runs on the session handler's looper and on a static upload HandlerThread, so helpers
 * either poll the receiver (await) or post a marker to a looper and wait for it to run (drain,
 * settle). tearDown quiets both threads before restarting the singletons.
 */
package com.netease.mobidroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.netease.mobidroid.multiprocess.MultiProcessService;
import com.netease.mobidroid.pageview.HubbleBaseFragment;
import com.netease.mobidroid.pageview.HubbleBaseV4Fragment;
import com.netease.mobidroid.pageview.HubblePageInfo;
import com.netease.mobidroid.pageview.pageinterface.IHubblePageInfo;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.analytics.AnalyticsReceiver;

/** The tracker's jobs, from the DATracker call to the record at the stand-in receiver. */
@RunWith(RobolectricTestRunner.class)
public class DATrackerTest {
    /**
     * A check on one received record; it may throw so lambdas can use JSONObject getters, which
     * throw on a missing key, and such a throw fails the whole await instead of skipping that
     * record.
     */
    interface Match {
        boolean test(JSONObject record) throws Exception;
    }

    /**
     * Replaced by every setUp; aFailedUploadIsKeptForTheNext swaps in a second receiver mid-test,
     * and tearDown stops whichever one is current.
     */
    AnalyticsReceiver receiver;
    Context context;
    DATracker tracker;

    /**
     * Order matters: restart comes first so the socket factory goes to the new config, and the
     * factory is set before enabling because enabling alone makes the tracker send its activation,
     * which enableSendsTheActivationOnce awaits without any other call.
     */
    @Before
    public void setUp() throws Exception {
        restart();
        receiver = AnalyticsReceiver.start();
        DAConfig.getInstance().setSslSocketFactory(receiver.socketFactory());
        context = RuntimeEnvironment.getApplication();
        tracker = DATracker.enableWithConfiguration(context, new DAConfiguration()
                .setAppKey("key-1").setAppChannel("store").setAppVersion("1.0").enableLog(true));
    }

    @After
    public void tearDown() throws Exception {
        // the tracker's threads outlive the test: let them finish this test's work first
        try {
            // Two rounds, because the work that settle lets run can queue more on the session
            // handler; the second clear and settle catches what the first left.
            for (int i = 0; i < 2; i++) {
                tracker.getSessionHandler().removeCallbacksAndMessages(null);
                settle();
            }
        } finally {
            receiver.stop();
            // Runs even if settling throws, and the send flag below is set on the config this
            // restart creates, not on the one the test used.
            restart();
            // a late message on the old handler stays in this process
            DAConfig.getInstance().setSendEnabled(false);
        }
    }

    /** A new process: the tracker's singletons start over. */
    static void restart() throws Exception {
        // DAConfig's constructor is not public, so a fresh instance is built by reflection; the
        // tracker and database singletons are cleared to null instead.
        Constructor<DAConfig> config = DAConfig.class.getDeclaredConstructor();
        config.setAccessible(true);
        reset(DAConfig.class, config.newInstance());
        reset(DATracker.class, null);
        reset(AnalyticsDatabase.class, null);
    }

    /**
     * Sets the static field named instance; for a static field, Field.set ignores its first
     * argument, hence null, and getDeclaredField throws NoSuchFieldException if the class has no
     * such field.
     */
    static void reset(Class<?> type, Object value) throws Exception {
        Field field = type.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Waits for the first record at the receiver's endpoint that matches. */
    JSONObject await(String endpoint, Match match) throws Exception {
        // Up to 200 polls 50 ms apart, about 10 s; each poll rescans every record from the start,
        // so arrival order does not matter and the first match in the receiver's list wins. On
        // time-out the error shows what did arrive.
        for (int i = 0; i < 200; i++) {
            for (JSONObject record : receiver.records(endpoint)) {
                if (match.test(record)) {
                    return record;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("not received at " + endpoint + ": " + receiver.records(endpoint));
    }

    JSONObject await(final String eventId) throws Exception {
        // optString yields an empty string for records without an eventId, so those are skipped
        // rather than throwing.
        return await("receiver", r -> eventId.equals(r.optString("eventId")));
    }

    /** Waits until the session handler has handled everything queued so far. */
    void drain() throws Exception {
        drain(tracker.getSessionHandler().getLooper());
    }

    /** Waits until the uploads sent so far were answered and their answers handled. */
    void settle() throws Exception {
        // Drains the session looper, then the upload thread, whose HandlerThread is a static field
        // of SessionHandler read by reflection with a null target, then the session looper again
        // to take in work queued there meanwhile.
        drain();
        Field uploadThread = SessionHandler.class.getDeclaredField("handlerThread");
        uploadThread.setAccessible(true);
        drain(((HandlerThread) uploadThread.get(null)).getLooper());
        drain();
    }

    /**
     * A looper handles its queue in order, so once the posted countDown runs, everything queued
     * before it has been handled; messages posted with a delay for later are not waited on. The
     * assertTrue fails after 10 s if the looper is stuck.
     */
    static void drain(Looper looper) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        new Handler(looper).post(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void enableSendsTheActivationOnce() throws Exception {
        // The activation comes from enabling alone; the head record (dataType h) of that first
        // upload is numbered 0 and carries the channel and device id.
        JSONObject activation = await("da_activate");
        assertEquals("key-1", activation.getString("appKey"));
        assertEquals("1.0", activation.getString("appVersion"));
        JSONObject head = await("receiver", r -> "h".equals(r.getString("dataType")));
        assertEquals(0, head.getInt("uploadNum"));
        assertEquals("store", head.getString("appChannel"));
        assertEquals(tracker.getDeviceId(), head.getString("deviceUdid"));

        // a later start of the tracker finds the app activated
        settle();
        // settle first lets the activation's upload finish; MESSAGE_INIT then reruns start-up on
        // the same database, and after one more upload the count over every received record must
        // still be one.
        tracker.getSessionHandler().sendEmptyMessage(SessionHandler.MESSAGE_INIT);
        tracker.trackEvent("after_restart");
        tracker.upload();
        await("after_restart");
        int activations = 0;
        for (JSONObject r : receiver.records("receiver")) {
            activations += "da_activate".equals(r.optString("eventId")) ? 1 : 0;
        }
        assertEquals(1, activations);
    }

    @Test
    public void everyKindOfEventIsRecordedAndUploaded() throws Exception {
        // The super property server must show up in the attributes of a plain event (level_up) but
        // not in those of the exception record, as the assertions below require.
        Map<String, String> superProperties = new HashMap<>();
        superProperties.put("server", "s1");
        tracker.registerSuperProperties(superProperties);
        Map<String, String> attributes = new HashMap<>();
        attributes.put("level", "3");
        tracker.trackEvent("level_up", 2, "game", "fast \"x2\"", attributes);
        tracker.trackTimer("loading");
        // drain lets the session handler take in trackTimer before the 30 ms sleep begins, so the
        // loading event's costTime is at least 30.
        drain();
        Thread.sleep(30);
        tracker.trackEvent("loading");
        tracker.trackException(new IllegalStateException("bad state"));
        tracker.trackOnMissionFailed("m1", "timeout");
        tracker.setLocation(30.5, 120.25);
        tracker.trackScreen("shop");
        tracker.trackOrder(6.5, "CNY", null);
        List<Throwable> passedOn = new ArrayList<>();
        // The tracker's crash handler is called directly; the default handler is swapped for one
        // that collects what is passed on, and restored in finally so it never leaks into later
        // tests. Exactly one throwable must reach it, and a da_crash record with boom in its call
        // stack must be uploaded.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
        try {
            new DATracker.UncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("boom"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(1, passedOn.size());
        tracker.upload();

        JSONObject levelUp = await("level_up");
        assertEquals("e", levelUp.getString("dataType"));
        assertEquals(2, levelUp.getInt("costTime"));
        assertEquals("game", levelUp.getString("category"));
        assertEquals("fast \"x2\"", levelUp.getString("label"));
        assertEquals("3", levelUp.getJSONObject("attributes").getString("level"));
        assertEquals("s1", levelUp.getJSONObject("attributes").getString("server"));
        assertTrue(await("loading").getLong("costTime") >= 30);
        JSONObject exception = await("da_except");
        assertEquals("ie", exception.getString("dataType"));
        assertEquals("bad state", exception.getJSONObject("attributes").getString("reason"));
        assertFalse(exception.getJSONObject("attributes").has("server"));
        assertEquals("timeout", await("da_f_mission").getJSONObject("attributes").getString("reason"));
        assertEquals(120.25, await("da_location").getDouble("longitude"), 0);
        assertEquals("shop", await("da_screen").getJSONObject("attributes").getString("screenName"));
        assertEquals("CNY", await("da_orderPay").getJSONObject("attributes").getString("$currency"));
        assertTrue(await("da_crash").getJSONObject("attributes").getString("callstack").contains("boom"));
    }

    @Test
    public void aFailedUploadIsKeptForTheNext() throws Exception {
        await("da_activate");
        // Stopping the receiver makes the upload fail; the loop waits up to about 10 s for
        // isUploading to clear before the receiver comes back.
        receiver.stop();
        tracker.trackEvent("while_offline");
        tracker.upload();
        drain();
        for (int i = 0; i < 200 && tracker.getSessionHandler().isUploading(); i++) {
            Thread.sleep(50);
        }
        assertFalse(tracker.getSessionHandler().isUploading());

        // The new receiver needs its own socket factory; the next upload must carry both the kept
        // event and the new one, leaving the database empty once settled.
        receiver = AnalyticsReceiver.start();
        DAConfig.getInstance().setSslSocketFactory(receiver.socketFactory());
        tracker.trackEvent("back_online");
        tracker.upload();
        await("while_offline");
        await("back_online");
        settle();
        assertEquals(0, AnalyticsDatabase.getInstance(context).getEventCount());
        // an event that no batch holds yet waits for the next
        AnalyticsDatabase.getInstance(context).saveEvent("{\"eventId\":\"late\"}\n");
        assertEquals("", AnalyticsDatabase.getInstance(context).getPendingMetrics());
    }

    @Test
    public void eventsUploadByThemselvesPastTheBatchSize() throws Exception {
        // With a batch size of 2, the third event makes the tracker upload on its own; no upload()
        // call is made, so await passes only through that.
        DAConfig.getInstance().setFlushBulkSize(2);
        tracker.trackEvent("one");
        tracker.trackEvent("two");
        tracker.trackEvent("three");
        await("three");
    }

    @Test
    public void activitiesOpenAndCloseSessions() throws Exception {
        // the previous run of the app left its session stopped
        SharedPrefManager prefs = SharedPrefManager.getInstance(context);
        // Seeded preferences describe a stopped session from 900 to 1000, so its close record
        // reports 1000 - 900 = 100. setup() runs the activity through resume, which must clear the
        // stop time to 0; pause and stop then send the app to the background.
        prefs.putLong("da_session", "session_stop_time", 1000L);
        prefs.putLong("da_session", "session_start_time", 900L);
        prefs.putString("da_session", "session_uuid", "OLD");

        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(0L, prefs.getLong("da_session", "session_stop_time", 0L));
        tracker.trackEvent("in_session");
        activity.pause().stop();
        // on background the records go up by themselves
        JSONObject close = await("receiver", r -> "c".equals(r.getString("dataType")));
        assertEquals("OLD", close.getString("sessionUuid"));
        assertEquals(100, close.getLong("sessionTotalLength"));
        // The new session's start record, of type normal; the event tracked after the activity
        // resumed must carry its uuid, not OLD.
        JSONObject start = await("receiver", r -> "s".equals(r.getString("dataType")));
        assertEquals("normal", start.getJSONObject("attributes").getString("session_start_type"));
        assertEquals(start.getString("sessionUuid"), await("in_session").getString("sessionUuid"));

        // resume opens a session of the tracker's own
        tracker.resume();
        tracker.trackEvent("resumed");
        tracker.upload();
        String resumed = await("resumed").getString("sessionUuid");
        // The uuid must differ from the activity's session, and a start record with that uuid must
        // also be uploaded.
        assertNotEquals(start.getString("sessionUuid"), resumed);
        await("receiver", r -> "s".equals(r.getString("dataType")) && resumed.equals(r.getString("sessionUuid")));
    }

    @Test
    public void identityGoesWithEachRecord() throws Exception {
        // Sign-up while logged in as u1 records the change from an empty id to u1; the logout
        // record still carries u1, and only events after it have an empty userId. The custom id
        // reaches the receiver as customUDID on some record.
        tracker.loginUser("u1");
        tracker.signUp("u1");
        tracker.setCustomId("c-9");
        tracker.trackEvent("as_u1");
        tracker.logoutUser();
        tracker.trackEvent("as_nobody");
        tracker.upload();

        JSONObject signup = await("da_u_signup").getJSONObject("attributes");
        assertEquals("", signup.getString("oldUserId"));
        assertEquals("u1", signup.getString("newUserId"));
        assertEquals("u1", await("da_u_login").getString("userId"));
        assertEquals("u1", await("da_u_register").getJSONObject("attributes").getString("userId"));
        assertEquals("u1", await("as_u1").getString("userId"));
        assertEquals("u1", await("da_u_logout").getString("userId"));
        assertEquals("", await("as_nobody").getString("userId"));
        assertEquals("", tracker.getUserId());
        await("receiver", r -> "c-9".equals(r.optString("customUDID")));
    }

    @Test
    public void peopleCallsBecomeProfileRecords() throws Exception {
        // Each People call becomes a da_user_profile event whose attributes.$userProfile.$type
        // names the call: profile_set, profile_charges or profile_common.
        tracker.getPeople().set("vip", "2");
        tracker.getPeople().trackCharge(9.5);
        tracker.getPeople().setAccount("acc-1");
        tracker.upload();

        assertEquals("2", profile("profile_set").getString("vip"));
        assertEquals(9.5, profile("profile_charges").getDouble("$amount"), 0);
        assertEquals("acc-1", profile("profile_common").getString("$account"));
    }

    JSONObject profile(String type) throws Exception {
        // Returns the $userProfile object of the first profile record of the given type; a
        // da_user_profile record without attributes makes getJSONObject throw, which fails the
        // await.
        return await("receiver", r -> "da_user_profile".equals(r.optString("eventId"))
                && type.equals(r.getJSONObject("attributes").getJSONObject("$userProfile").getString("$type")))
                .getJSONObject("attributes").getJSONObject("$userProfile");
    }

    public static class ShopActivity extends Activity implements IHubblePageInfo {
        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            // The page info gives the activity's duration record the event id shop_stay; commitNow
            // attaches BagFragment during onCreate, before setup() goes on to resume.
            getFragmentManager().beginTransaction().add(android.R.id.content, new BagFragment()).commitNow();
        }

        @Override
        public HubblePageInfo getPageInfo() {
            HubblePageInfo info = new HubblePageInfo();
            info.eventId = "shop_stay";
            return info;
        }
    }

    public static class BagFragment extends HubbleBaseFragment {
    }

    public static class MapActivity extends FragmentActivity {
        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            // Covers a support-library fragment, added with commit on the support fragment
            // manager, beside BagFragment's framework fragment.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MapFragment()).commit();
        }
    }

    public static class MapFragment extends HubbleBaseV4Fragment {
    }

    @Test
    public void pagesReportHowLongTheyWereShown() throws Exception {
        ActivityController<ShopActivity> shop = Robolectric.buildActivity(ShopActivity.class).setup();
        ActivityController<MapActivity> map = Robolectric.buildActivity(MapActivity.class).setup();
        // Both pages stay shown at least 80 ms before pausing, so each of the three duration
        // records (the activity under shop_stay with category page_duration, each fragment under
        // da_duration_ plus its canonical class name) must report costTime >= 80.
        Thread.sleep(80);
        shop.pause();
        map.pause();
        tracker.upload();

        JSONObject stay = await("shop_stay");
        assertEquals("page_duration", stay.getString("category"));
        assertTrue(stay.getLong("costTime") >= 80);
        assertTrue(await("da_duration_" + BagFragment.class.getCanonicalName()).getLong("costTime") >= 80);
        assertTrue(await("da_duration_" + MapFragment.class.getCanonicalName()).getLong("costTime") >= 80);
    }

    @Test
    public void anotherProcessHandsItsRecordsToTheMainOne() throws Exception {
        // settle first so start-up work does not race the process switch; the process list is
        // saved to restore later, and the service's binder is registered so binding to
        // MultiProcessService returns it.
        settle();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> main = new ArrayList<>(manager.getRunningAppProcesses());
        IBinder service = Robolectric.buildService(MultiProcessService.class).create().get().onBind(null);
        shadowOf((Application) context).setComponentNameAndServiceForBindService(
                new ComponentName(context, MultiProcessService.class), service);

        // Listed as the package name plus :remote under this pid, the process no longer counts as
        // the main one, so the event must not land in the local database.
        shadowOf(manager).setProcesses(Collections.singletonList(new ActivityManager.RunningAppProcessInfo(
                context.getPackageName() + ":remote", Process.myPid(), null)));
        tracker.trackEvent("from_remote");
        drain();
        assertEquals(0, AnalyticsDatabase.getInstance(context).getEventCount());

        // Restoring the main process and idling the main looper lets binding callbacks run; the
        // loop waits up to about 10 s for the handed-over event to be stored, after which a normal
        // upload sends it.
        shadowOf(manager).setProcesses(main);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 200 && AnalyticsDatabase.getInstance(context).getEventCount() == 0; i++) {
            Thread.sleep(50);
        }
        tracker.upload();
        await("from_remote");

        // the service's process dies and the binding comes back
        List<ServiceConnection> bound = shadowOf((Application) context).getBoundServiceConnections();
        ComponentName name = new ComponentName(context, MultiProcessService.class);
        // No assertion follows: disconnecting and reconnecting the last bound connection must just
        // complete without throwing.
        bound.get(bound.size() - 1).onServiceDisconnected(name);
        bound.get(bound.size() - 1).onServiceConnected(name, service);
    }

    @Test
    public void configAndExperimentsComeFromTheReceiver() throws Exception {
        // Starting an activity makes the tracker fetch its config; the loop polls up to about 10 s
        // for A/B testing to be on, then checks a flush interval of 15000 ms and an experiment
        // interval of 60*60*1000 ms, one hour.
        Robolectric.buildActivity(Activity.class).setup();
        for (int i = 0; i < 200 && !DAConfig.getInstance().isAbTestEnabled(); i++) {
            Thread.sleep(50);
        }
        assertTrue(DAConfig.getInstance().isAbTestEnabled());
        assertEquals(15000, DAConfig.getInstance().getFlushInterval());
        assertEquals(60 * 60 * 1000, DAConfig.getInstance().getExperimentsIntervalMillis());

        // Logging in as u2 fetches experiments, whose variables land in the mobidroid.abtest cache
        // under the cache dir; the query must carry userId, appKey, appVersion and appChannel in
        // that order.
        tracker.loginUser("u2");
        DiskBasedCache cache = new DiskBasedCache(context.getCacheDir() + File.separator + "mobidroid.abtest");
        for (int i = 0; i < 200 && cache.getVariable("buttonColor") == null; i++) {
            Thread.sleep(50);
        }
        assertEquals("green", cache.getVariable("buttonColor"));
        assertEquals("exp-1", cache.findExperiment("buttonColor").getExperimentId());
        // A cache in a separate file that only had fontSize added returns its default value for
        // it.
        String fresh = context.getCacheDir() + File.separator + "fresh.abtest";
        new DiskBasedCache(fresh).addVariable("fontSize");
        assertTrue(cache.isDefaultValue(new DiskBasedCache(fresh).getVariable("fontSize")));
        assertTrue(receiver.queries().toString(), receiver.queries().contains(
                "experiments?userId=u2&appKey=key-1&appVersion=1.0&appChannel=store"));
    }

    @Test
    public void aWebPageRecordIsStored() throws Exception {
        WebView webView = new WebView(context);
        // showUpWebView registers the bridge under the tracker's interface name, with from=web as
        // extra attributes. The page's time 1700000000123 ms becomes occurTime 1700000000, the
        // milliseconds dropped, and the record gains the app key.
        tracker.showUpWebView(webView, false, new JSONObject().put("from", "web"));
        AppWebViewInterface bridge = (AppWebViewInterface) shadowOf(webView).getJavascriptInterface(tracker.getInterfaceName());
        bridge.track("{\"dataType\":\"e\",\"eventId\":\"h5_buy\",\"time\":1700000000123,\"attributes\":{\"item\":\"sword\"}}");
        tracker.upload();

        JSONObject record = await("h5_buy");
        assertEquals(1700000000L, record.getLong("occurTime"));
        assertEquals("key-1", record.getString("appKey"));
        assertEquals("sword", record.getJSONObject("attributes").getString("item"));
        assertEquals("web", record.getJSONObject("attributes").getString("from"));
    }

    @Test
    public void inDebugModeEachRecordGoesOutAtOnce() throws Exception {
        // settle first so earlier records are not sent in debug mode. After setAppChannelSet(true)
        // the event must go to the debug endpoint with isDebug 1 and, once settled, not be stored.
        settle();
        DAConfig.getInstance().setAppChannelSet(true);
        tracker.trackEvent("debug_me");
        assertEquals("1", await("debug", r -> "debug_me".equals(r.optString("eventId"))).getString("isDebug"));
        settle();
        assertEquals(0, AnalyticsDatabase.getInstance(context).getEventCount());

        // the app-info activation
        tracker.getSessionHandler().sendEmptyMessage(SessionHandler.MESSAGE_ON_OPEN);
        assertEquals(tracker.getDeviceId(), await("activate", r -> true).getString("deviceUdid"));
        settle();
        assertTrue(AnalyticsDatabase.getInstance(context).isActivated());
    }
}
