/*
 * Checks NotificationReceiver. An intent carrying a title, a message and the id of an existing
 * channel posts one notification on that channel, and tapping it opens the app's launcher
 * activity. An intent naming a channel that does not exist posts nothing. setUp registers
 * GameActivity under MAIN and LAUNCHER in Robolectric's package manager and creates the game
 * channel.
 */
package jp.co.fenlevo.localnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {
    public static class GameActivity extends Activity {
    }

    private Context context;
    private NotificationManager manager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The game registers its launch Activity and creates its channel, as its manifest and code do.
        ComponentName launcher = new ComponentName(context, GameActivity.class);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        // Only the game channel exists, so alarm("missing") takes the unknown-channel path.
        manager.createNotificationChannel(new NotificationChannel("game", "Game", NotificationManager.IMPORTANCE_DEFAULT));
    }

    /**
     * Builds the intent the receiver gets. Only the channel id varies between the tests.
     */
    private Intent alarm(String channelId) {
        return new Intent(context, NotificationReceiver.class)
                .putExtra("title", "Energy full").putExtra("message", "Come back and play").putExtra("channelId", channelId);
    }

    @Test
    public void scheduledIntentPostsNotificationThatOpensTheGame() {
        // onReceive is called directly, with no alarm or broadcast delivery in between.
        new NotificationReceiver().onReceive(context, alarm("game"));

        assertEquals(1, shadowOf(manager).size());
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Energy full", shadowOf(posted).getContentTitle().toString());
        assertEquals("Come back and play", shadowOf(posted).getContentText().toString());
        assertEquals("game", posted.getChannelId());
        // A resource id of zero would mean that no small icon was set.
        assertTrue(posted.getSmallIcon().getResId() != 0);
        // The intent saved in the content PendingIntent must name the launcher class registered in
        // setUp.
        Intent opened = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(GameActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void unknownChannelPostsNothing() {
        new NotificationReceiver().onReceive(context, alarm("missing"));

        assertEquals(0, shadowOf(manager).size());
    }
}
