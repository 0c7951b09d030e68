package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.netease.npsdk.base.NPConst;
import com.netease.nusdk.base.NEUnityAdapter;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.account.AccountServer;

/**
 * The game's part, as a Unity game plays it: its Activity starts, its scripts call the Unity
 * adapter, and every message the game receives through UnityPlayer is printed. The SDK's servers
 * are the stand-ins in stubs/, reached through the staging URLs (NPConst.DEBUG) and the hosts file.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    public static class GameActivity extends Activity {
    }

    private int printed;

    @Test
    public void play() throws Exception {
        UnityPlayer.currentActivity = Robolectric.buildActivity(GameActivity.class).setup().get();
        NPConst.DEBUG = true;
        NPConst.QA = 1;
        NPConst.init();
        AccountServer server = AccountServer.start(NPConst.REQUEST_SERVER_URL);
        try {
            step("init", () -> NEUnityAdapter.init("GameManager", "OnInit"));
            step("setLoginListener", () -> NEUnityAdapter.setLoginListener("GameManager", "OnLogin"));
            step("onResume", NEUnityAdapter::onResume);
            step("login", () -> NEUnityAdapter.login("level-1"));
            step("setRoleData", () -> NEUnityAdapter.setRoleData("r1", "Hero", "12", "z1", "Zone One"));
            step("extend", () -> NEUnityAdapter.extend("GameManager", "isUserCenterExist",
                    "{\"callbackmap\": \"{\\\"callbackcount\\\": \\\"2\\\", \\\"callback1\\\": \\\"OnUserCenter\\\", "
                            + "\\\"callback2\\\": \\\"OnUserCenterToo\\\"}\", \"extendcallback\": \"OnExtend\"}"));
            step("logout", () -> NEUnityAdapter.logout("level-1"));
            step("exit", () -> NEUnityAdapter.exit("GameManager", "OnExit"));
        } finally {
            server.stop();
        }
    }

    /** Runs one call of the game, lets the main thread and the server answer, and prints what arrived. */
    private void step(String name, Runnable call) throws InterruptedException {
        System.out.println("game calls " + name);
        call.run();
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (; printed < UnityPlayer.messages.size(); printed++) {
            System.out.println("  game receives " + UnityPlayer.messages.get(printed));
        }
    }
}
