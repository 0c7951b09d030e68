/*
 * Checks that the SDK's statistics calls reach each tracker and the AccountServer's statistic
 * commands. setUp runs init, starts the server on the request URL and empties every recorded list,
 * because those lists are static and shared across tests. tearDown stops the server and resets
 * UserInfo. Uploads finish asynchronously, so results are awaited, and the payment-event uploader
 * is reached by reflection so its status can be read.
 */
package com.netease.npsdk.statistics;

import static com.netease.nusdk.GameAdapterTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.netease.mobidroid.DATracker;
import com.netease.npsdk.base.DeviceInfo;
import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.helper.NPPayInfo;
import com.netease.npsdk.helper.NPSDKHelper;
import com.netease.npsdk.pay.NPPayListener;
import com.netease.npsdk.sh.tool.ToolUtils;
import com.netease.npsdk.statistics.stub.StatisticsImpl;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.nusdk.helper.NEOnlineHelper;
import com.reyun.tracking.sdk.Tracking;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.lib.EventUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import stubs.account.AccountServer;
import stubs.account.StatisticCommands;

/** The statistics jobs, from the SDK's call to what the stand-ins received. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    /**
     * An empty Activity that each test builds and passes to the SDK as its context.
     */
    public static class GameActivity extends Activity {
    }

    private AccountServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        NPConst.DEBUG = true;
        NPConst.QA = 1;
        NPConst.init();
        server = AccountServer.start(NPConst.REQUEST_SERVER_URL);
        StatisticCommands.events.clear();
        StatisticCommands.appInfos.clear();
        StatisticCommands.statistics.clear();
        Tracking.calls.clear();
        TeaAgent.calls.clear();
        EventUtils.events.clear();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        UserInfo.reset();
    }

    @Test
    public void analysisReachesEachTrackerWithTheManifestSettings() throws Exception {
        // Writes the value 32 under the meta-data key com.npsdk.middlechannelid into the package
        // info before onCreate runs.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putInt("com.npsdk.middlechannelid", 32);
        NEOnlineHelper.onCreate(activity);
        NEOnlineHelper.setData(activity, "submitReg", "u-7");
        NEOnlineHelper.setData(activity, "submitLogin", "u-7");
        NEOnlineHelper.setData(activity, "submitPayment",
                "{\"transactionId\": \"t-1\", \"paymentType\": \"wechat\", \"currencyType\": \"CNY\", \"currencyAmount\": 6}");
        NEOnlineHelper.setData(activity, "submitEvent", "level_up");
        // Init completes asynchronously, and pay is called only after it has.
        await(() -> NPConst.INIT_SUCCESS);
        NPPayInfo order = new NPPayInfo();
        order.setOrderId("o-1");
        order.setCurrentcyType("CNY");
        order.setMoney(600);
        NPSDKHelper.pay(activity, order, new NPPayListener() {
            @Override
            public void paySuccess(String orderNumber) {
            }

            @Override
            public void payFail(int code, String message) {
            }
        });
        NEOnlineHelper.onDestroy(activity);

        // Each tracker records its calls as strings. The payment's amount 6 and the order's money
        // 600 both appear as 6.0, so the order money reaches the tracker divided by 100.
        assertEquals(Arrays.asList("initWithKeyAndChannelId(attribution-key, npsdk-channel)", "setRegisterWithAccountID(u-7)",
                "setLoginSuccessBusiness(u-7)", "setPayment(t-1, wechat, CNY, 6.0)", "setEvent(level_up)",
                "setOrder(o-1, CNY, 6.0)", "exitSdk()"), Tracking.calls);
        // DATracker's user id is set asynchronously to the id passed to submitLogin.
        await(() -> "u-7".equals(DATracker.getInstance().getUserId()));
        assertEquals(Collections.singletonList("init(game, npsdk-channel, 100)"), TeaAgent.calls);
        assertEquals(Arrays.asList("register(" + UserInfo.getLoginType() + ", true)", "purchase(null, null, null, 0, wechat, CNY, true, 6)"), EventUtils.events);
    }

    /**
     * Reads StatisticsImpl's private uploader field through reflection so the tests can watch its
     * status.
     */
    private static APaymentUserEventUploader uploader() throws ReflectiveOperationException {
        Field field = StatisticsImpl.class.getDeclaredField("uploader");
        field.setAccessible(true);
        return (APaymentUserEventUploader) field.get(StatisticsImpl.instance);
    }

    @Test
    public void loginEventIsUploadedWithTheAppChunkUntilDelivered() throws Exception {
        NEOnlineHelper.onCreate(activity);
        StatisticsImpl.instance.login("{\"userid\":42}");
        APaymentUserEventUploader uploader = uploader();
        // Waits until the first event is delivered and the uploader has stopped, so the second
        // login starts a new upload.
        await(() -> !StatisticUploader.hasEventData() && uploader.getUploadStatus() == APaymentUserEventUploader.STATUS_STOP);
        StatisticsImpl.instance.login("{\"userid\":43}");
        await(() -> !StatisticUploader.hasEventData());

        assertEquals(Arrays.asList("login userid=42", "login userid=43"), StatisticCommands.events);
        // App info is sent only once across the two uploads.
        assertEquals(1, StatisticCommands.appInfos.size());
        assertEquals("game-1", StatisticCommands.appInfos.get(0).get("appId"));
        assertEquals(NPConst.NPSDK_VERSION, StatisticCommands.appInfos.get(0).get("sdkVersion"));
    }

    @Test
    public void failedUploadKeepsTheEventsForTheNextOne() throws Exception {
        NEOnlineHelper.onCreate(activity);
        // The server is stopped before the login so that its upload fails.
        server.stop();
        StatisticsImpl.instance.login("{\"userid\":7}");
        APaymentUserEventUploader uploader = uploader();
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // the failure turns mobile data on and retries once, which fails too
        await(() -> telephony.isDataEnabled() && uploader.getUploadStatus() == APaymentUserEventUploader.STATUS_STOP);
        // After 200 ms more the uploader must still be stopped and the event must still be kept,
        // so the failure is not followed by further retries.
        Thread.sleep(200);
        assertEquals(APaymentUserEventUploader.STATUS_STOP, uploader.getUploadStatus());
        assertTrue(StatisticUploader.hasEventData());

        server = AccountServer.start(NPConst.REQUEST_SERVER_URL);
        // Against a new server the next upload delivers the kept event first, then the new one.
        StatisticsImpl.instance.login("{\"userid\":8}");
        await(() -> !StatisticUploader.hasEventData());
        assertEquals(Arrays.asList("login userid=7", "login userid=8"), StatisticCommands.events);
    }

    @Test
    public void deviceInfoIsPostedToTheStatisticUrl() throws Exception {
        NEOnlineHelper.onCreate(activity);
        // The user id is set before upLoadInfo, so the posted data carries 42.
        UserInfo.setUserId(42);
        ToolUtils.upLoadInfo(activity);
        await(() -> StatisticCommands.statistics.size() == 1);

        JSONObject data = StatisticCommands.statistics.get(0);
        assertEquals("game-1", data.getString("appId"));
        assertEquals(DeviceInfo.getDeviceId(), data.getString("deviceKey"));
        assertEquals(42, data.getLong("userId"));
        assertEquals(DeviceInfo.getModel(), data.getString("model"));
    }
}
