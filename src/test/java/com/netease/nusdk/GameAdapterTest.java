/*
 * Drives the game-facing adapters under Robolectric and checks what comes back to the game. The
 * Unity tests read replies from UnityPlayer.messages, which setUp empties. The native tests load
 * GameLibrary and read the calls it records. Each test polls with await, which also drains the
 * main looper so that posted callbacks run. setUp builds a fresh activity and resets the static
 * NPConst flags, so init state from one test does not reach the next.
 */
package com.netease.nusdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.netease.npsdk.base.NPConst;
import com.netease.nusdk.base.NENativeAdapter;
import com.netease.nusdk.base.NEUnityAdapter;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.game.GameLibrary;

/** The game's calls through the Unity and native adapters, down to the channel and back. No account server runs. */
@RunWith(RobolectricTestRunner.class)
public class GameAdapterTest {
    /**
     * An empty Activity subclass, so Robolectric can build a real activity to hand to the
     * adapters; GameCallsTest reuses it.
     */
    public static class GameActivity extends Activity {
    }

    private Activity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so the adapters get a live,
        // resumed activity.
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The field is static, so every test must point it at its own fresh activity, or replies
        // would target an activity from an earlier test.
        UnityPlayer.currentActivity = activity;
        UnityPlayer.messages.clear();
        NPConst.DEBUG = true;
        // Static flags survive from test to test in the same JVM. Clearing INIT_SUCCESS here means
        // init has not yet succeeded when each test starts.
        NPConst.INIT_SUCCESS = false;
    }

    /** Lets the main thread run until the condition holds, as replies arrive from other threads. */
    public static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // The loop polls at most 500 times at 20 ms, about ten seconds. Idling the main looper
        // after each sleep runs whatever other threads have posted to it.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checking once more after the loop turns a timeout into a failed test rather than a
        // silent return.
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void unityCallsAreAnsweredThroughUnityPlayer() throws Exception {
        // There are four calls but only three replies: setLoginListener only names where the login
        // reply goes and sends nothing itself.
        NEUnityAdapter.init("Game", "OnInit");
        NEUnityAdapter.setLoginListener("Game", "OnLogin");
        NEUnityAdapter.exit("Game", "OnExit");
        NEUnityAdapter.login("level-1");
        await(() -> UnityPlayer.messages.size() == 3);
        // The list is compared in order, so init, exit and login must each answer in the order
        // they were called.
        assertEquals(Arrays.asList(
                "Game.OnInit: " + NEUnityAdapter.toCallbackString(0, 0, ""),
                "Game.OnExit: " + NEUnityAdapter.toCallbackString(2, 0, "noExiterProvide"),
                // With no account server the login config does not load.
                "Game.OnLogin: " + NEUnityAdapter.toLoginString(1, "init_fail", "LoginFailed")), UnityPlayer.messages);
    }

    @Test
    public void extendAnswersEachCallback() throws Exception {
        // The callback map is a JSON string nested inside the outer JSON, hence the double
        // escaping. A callbackcount of 2 makes callback1 and callback2 answer as well as the
        // extendcallback.
        NEUnityAdapter.extend("Game", "isUserCenterExist", "{\"callbackmap\": \"{\\\"callbackcount\\\": \\\"2\\\", "
                + "\\\"callback1\\\": \\\"One\\\", \\\"callback2\\\": \\\"Two\\\"}\", \"extendcallback\": \"Done\"}");
        // An unknown key with callbackcount 0 should answer only through extendcallback, with an
        // error.
        NEUnityAdapter.extend("Game", "noSuchKey", "{\"callbackmap\": \"{\\\"callbackcount\\\": \\\"0\\\"}\", \"extendcallback\": \"Done\"}");
        await(() -> UnityPlayer.messages.size() == 4);
        // The messages are compared as sets because the replies of the two extend calls may arrive
        // in either order.
        assertEquals(new HashSet<>(Arrays.asList("Game.One: YES", "Game.Two: YES",
                "Game.Done: " + NEUnityAdapter.toExtendString("YES", ""),
                "Game.Done: " + NEUnityAdapter.toExtendString("Error: unsupported key", ""))), new HashSet<>(UnityPlayer.messages));

        GameLibrary.load();
        // Runnable::run runs work meant for the game thread at once, on the calling thread.
        NENativeAdapter.init(activity, Runnable::run);
        // The native extend returns its answer directly and also reports it to the library through
        // onExtendResponse.
        assertEquals("Error: unsupported key", NENativeAdapter.extend("noSuchKey", 1));
        assertEquals("YES", NENativeAdapter.extend("isUserCenterExist", 2));
        String calls = GameLibrary.calls();
        // The unsupported key answers first. The two YES responses from the call given 2 may come
        // in either order, so both orders pass.
        assertTrue(calls, calls.contains("onExtendResponse(1, , Error: unsupported key)\n"
                + "onExtendResponse(1, YES, )\nonExtendResponse(2, YES, )\n")
                || calls.contains("onExtendResponse(1, , Error: unsupported key)\n"
                + "onExtendResponse(2, YES, )\nonExtendResponse(1, YES, )\n"));
    }

    @Test
    public void nativeCallsReachTheGameLibraryThroughItsCallback() throws Exception {
        GameLibrary.load();
        AtomicInteger onGameThread = new AtomicInteger();
        // Each runnable passes through this counter on its way to the game thread, so the test can
        // count the hops.
        NENativeAdapter.init(activity, runnable -> {
            onGameThread.incrementAndGet();
            runnable.run();
        });
        NENativeAdapter.login("level-1");
        await(() -> GameLibrary.calls().contains("onLoginFailed(init_fail, LoginFailed)"));
        assertTrue(GameLibrary.calls().contains("initNative()"));
        // Exactly two runs go through the executor by the time the login failure has reached the
        // library.
        assertEquals(2, onGameThread.get());
    }
}
