/*
 * Runs under Robolectric against an AccountServer started before each test at
 * NPConst.REQUEST_SERVER_URL and stopped after it, with NPConst switched to debug and QA mode
 * first. ComReq hands its replies to the main thread, so the await helper alternates short sleeps
 * with draining the main looper until enough replies have arrived. One test loads the login config
 * from the server and checks the static fields of LoginInfo and WXfg that it fills. The other
 * registers an echo handler and round-trips every IPW write and matching IPR read through ComReq,
 * along with a request for a command the server has no handler for.
 */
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
import com.netease.npsdk.utils.ComReq;
import com.netease.npsdk.utils.IPR;
import com.netease.npsdk.utils.IPW;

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
        // The flags are set and init() is run before the server starts, so the address it is
        // started at is the one init() leaves in REQUEST_SERVER_URL.
        NPConst.DEBUG = true;
        NPConst.QA = 1;
        NPConst.init();
        server = AccountServer.start(NPConst.REQUEST_SERVER_URL);
    }

    @After
    public void tearDown() {
        // Each test gets its own server, so handlers registered in one test do not carry over to
        // the next.
        server.stop();
    }

    /** Waits for the replies that ComReq hands to the main thread. */
    static void await(List<?> replies, int count) throws InterruptedException {
        // Gives up after at most 500 rounds of 20 ms, about 10 seconds, and stops early once count
        // replies are in; the check below then fails on too few and also on too many.
        for (int i = 0; i < 500 && replies.size() < count; i++) {
            Thread.sleep(20);
            // Idling runs the tasks posted to the main looper, which is where the callbacks add
            // their replies.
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
        // Exactly one of the two callbacks must have run, and it must be the success one.
        await(results, 1);
        assertEquals("success", results.get(0));
        assertEquals(true, NPConst.INIT_SUCCESS);
        List<Integer> loginTypes = new ArrayList<>();
        for (LoginType type : LoginInfo.mListLoginTypes) {
            loginTypes.add(type.getType());
        }
        // The list keeps the order in which LoginInfo holds the login types.
        assertEquals(Arrays.asList(1, 5, 3, 7, -1), loginTypes);
        assertEquals("wechat", LoginInfo.mListPayTypes.get(0).getName());
        // The pay type's WeChat ids come after the login type's and replace them.
        assertEquals("wx-pay-app", WXfg.APPID);
        assertEquals("http://payhost-staging.example/payserver/wx/notify", WXfg.NOTIFY_URL);
        // assertArrayEquals compares elements with equals, so the Long and Integer literals also
        // pin each field's boxed type; 1L would not equal an Integer 1.
        assertArrayEquals(new Object[] {1L, 3L, "http://portal-test.example/pass/agreement", 1, 1, 1, 2L,
                        "http://portal-test.example/pass/privacy", 1, 4, 24, "86"},
                new Object[] {LoginInfo.isRealNameAuth, LoginInfo.mAgreeMentVersion, LoginInfo.mAgreeMentUrl, LoginInfo.mType,
                        LoginInfo.mFloatView, LoginInfo.mPayStatus, LoginInfo.mPrivacyVersion, LoginInfo.mPrivacyUrl,
                        LoginInfo.mAnnouncementType, LoginInfo.mAnnouncementVersion, LoginInfo.mInterval, LoginInfo.mAreaCode});
    }

    @Test
    public void readerAndWriterRoundTripThroughComReq() throws Exception {
        // The handler reads the fields in the order the request writes them and writes them back
        // in that same order as a chunk numbered 9001.
        server.register(9000, (payload, request, reply) -> {
            IPW echo = new IPW();
            echo.writeU8(payload.readU8());
            echo.writeI8(payload.readI8());
            echo.writeU16(payload.readU16());
            echo.writeI32(payload.readI32());
            echo.writeU64(payload.readU64());
            echo.writeUTF8WithULEB128Length(payload.readUTF8AsStringWithULEB128Length());
            reply.addChunk(9001, echo);
        });
        // The string is 207 bytes in UTF-8: 3 each for the two CJK characters, 1 for the space and
        // 200 for the x's. Because that is over 127, its ULEB128 length prefix takes two bytes.
        String text = "名字 " + new String(new char[200]).replace('\0', 'x');
        IPW request = new IPW();
        // 250 and 65000 lie above the signed limits of 127 and 32767, so they only come back
        // intact through the unsigned reads.
        request.writeU8(250);
        request.writeI8(-5);
        request.writeU16(65000);
        request.writeI32(-123456789);
        request.writeU64(0x123456789abcdefL);
        request.writeUTF8WithULEB128Length(text);
        List<Object[]> replies = new ArrayList<>();
        List<Object[]> failures = new ArrayList<>();
        // The reply reader is read in the same field order the handler wrote.
        new ComReq().request(RuntimeEnvironment.getApplication(), 1, false, request, 9000, 9001,
                (result, reader, notes) -> replies.add(new Object[] {result,
                        new Object[] {reader.readU8(), reader.readI8(), reader.readU16(), reader.readI32(), reader.readU64(),
                                reader.readUTF8AsStringWithULEB128Length()}}));
        // A command the server does not know is a failed request.
        new ComReq().request(RuntimeEnvironment.getApplication(), 1, false, request, 9100, 9101,
                (result, reader, notes) -> failures.add(new Object[] {result, notes}));
        await(replies, 1);
        await(failures, 1);
        assertEquals(true, replies.get(0)[0]);
        assertArrayEquals(new Object[] {250, -5, 65000, -123456789, 0x123456789abcdefL, text}, (Object[]) replies.get(0)[1]);
        // A failed request passes false to the callback, with "networkerror" as its notes.
        assertArrayEquals(new Object[] {false, "networkerror"}, failures.get(0));
    }
}
