package com.netease.npsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.pay.channel.WXfg;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.login.bean.LoginType;
import com.netease.npsdk.sh.login.callback.NeInitCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.account.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class AccountCoreTest {
    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        NPConst.DEBUG = true;
        NPConst.QA = 1;
        NPConst.init();
        server = AccountServer.start(NPConst.REQUEST_SERVER_URL);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Waits for the replies that ComReq hands to the main thread. */
    static void await(List<?> replies, int count) throws InterruptedException {
        for (int i = 0; i < 500 && replies.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, replies.size());
    }

    @Test
    public void loginConfigLoadsFromTheServer() throws Exception {
        List<String> results = new ArrayList<>();
        LoginInfo.initLoginConfig(RuntimeEnvironment.getApplication(), new NeInitCallBack() {
            @Override
            public void onInitSuccess() {
                results.add("success");
            }

            @Override
            public void onInitFail(String error) {
                results.add("fail");
            }
        });
        await(results, 1);
        assertEquals("success", results.get(0));
        assertEquals(true, NPConst.INIT_SUCCESS);
        List<Integer> loginTypes = new ArrayList<>();
        for (LoginType type : LoginInfo.mListLoginTypes) {
            loginTypes.add(type.getType());
        }
        assertEquals(Arrays.asList(1, 5, 3, 7, -1), loginTypes);
        assertEquals("wechat", LoginInfo.mListPayTypes.get(0).getName());
        // The pay type's WeChat ids come after the login type's and replace them.
        assertEquals("wx-pay-app", WXfg.APPID);
        assertEquals("http://payhost-staging.example/payserver/wx/notify", WXfg.NOTIFY_URL);
        assertArrayEquals(new Object[] {1L, 3L, "http://portal-test.example/pass/agreement", 1, 1, 1, 2L,
                        "http://portal-test.example/pass/privacy", 1, 4, 24, "86"},
                new Object[] {LoginInfo.isRealNameAuth, LoginInfo.mAgreeMentVersion, LoginInfo.mAgreeMentUrl, LoginInfo.mType,
                        LoginInfo.mFloatView, LoginInfo.mPayStatus, LoginInfo.mPrivacyVersion, LoginInfo.mPrivacyUrl,
                        LoginInfo.mAnnouncementType, LoginInfo.mAnnouncementVersion, LoginInfo.mInterval, LoginInfo.mAreaCode});
    }
}
