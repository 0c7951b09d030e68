/*
 * Turns a broadcast carrying message, title and channelId extras into a system notification that
 * opens the app's launch activity when tapped. onReceive picks the path by API level: below
 * Android 8.0 (O) SetNotification posts directly with default sound, vibration and lights, and
 * from O onward SetNotificationChannel posts through the named channel. Both paths build the same
 * content: the app icon as large icon, a drawable named ic_stat_notify as small icon, the current
 * time, auto-cancel and a random id.
 */
package jp.co.fenlevo.localnotification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra("message");
        String title = intent.getStringExtra("title");
        String channelId = intent.getStringExtra("channelId");

        // Notification channels exist only from API 26 (O), so older devices never use channelId.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            SetNotification(context, title, message);
        }
        else
        {
            SetNotificationChannel(context, channelId, title, message);
        }
    }

    public void SetNotification(Context context, String title, String message) {

        // 起動するアプリの設定（反応先）をIntentに保持させる
        PackageManager pm = context.getPackageManager();
        Intent intentCustom = pm.getLaunchIntentForPackage(context.getPackageName());
        // notificationIDを生成
        int id = (int) (Math.random() * 10000) + 1;
        // PendingIntentの作成
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentCustom, PendingIntent.FLAG_UPDATE_CURRENT);
        // Notification Builder
        Notification.Builder builder = new Notification.Builder(context);
        // Every notification uses request code 0, so with FLAG_UPDATE_CURRENT they all share one
        // PendingIntent, refreshed to the latest launch intent.
        builder.setContentIntent(pendingIntent);
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Without ApplicationInfo there is no icon to read, so nothing is posted.
            return;
        }

        int appIcon = ai.icon;
        // The large icon is the app's launcher icon, decoded to a Bitmap.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), appIcon);

        builder.setLargeIcon(bitmap);
        builder.setContentTitle(title);
        builder.setContentText(message);
        // アイコンを設定
        builder.setSmallIcon(context.getResources().getIdentifier("ic_stat_notify", "drawable", context.getPackageName()));
        // 現在時刻
        builder.setWhen(System.currentTimeMillis());
        // デフォルト音・バイブ・ライト指定
        int defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        // Sound, vibration and lights are set only on this pre-O path; from O onward they come
        // from the channel's own settings.
        builder.setDefaults(defaults);
        // タッチされたら通知を自動的に消す
        builder.setAutoCancel(true);

        // 通知をつうちマネージャーを使って発行
        NotificationManager manager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The id falls in 1 to 10000: for example, Math.random() returning 0.99995 scales to
        // 9999.5, the cast gives 9999, and adding 1 gives 10000. Posting with an id already
        // showing replaces that notification.
        manager.notify(id, builder.build());
    }

    // Oreo以降の通知用
    @TargetApi(Build.VERSION_CODES.O)
    public void SetNotificationChannel(Context context, String channelId, String title, String message) {

        // 起動するアプリの設定（反応先）をIntentに保持させる
        PackageManager pm = context.getPackageManager();
        Intent intentCustom = pm.getLaunchIntentForPackage(context.getPackageName());
        // notificationIDを生成
        int id = (int) (Math.random() * 10000) + 1;
        // PendingIntentの作成
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentCustom, PendingIntent.FLAG_UPDATE_CURRENT);
        // Notification Builder
        Notification.Builder builder = new Notification.Builder(context, channelId);
        builder.setContentIntent(pendingIntent);
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }

        int appIcon = ai.icon;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), appIcon);

        builder.setLargeIcon(bitmap);
        builder.setContentTitle(title);
        builder.setContentText(message);
        // アイコンを設定
        builder.setSmallIcon(context.getResources().getIdentifier("ic_stat_notify", "drawable", context.getPackageName()));
        // 現在時刻
        builder.setWhen(System.currentTimeMillis());
        // タッチされたら通知を自動的に消す
        builder.setAutoCancel(true);

        NotificationManager manager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The channel must already be registered with the manager under this id.
        NotificationChannel channel = manager.getNotificationChannel(channelId);
        if(channel != null) {
            builder.setChannelId(channelId);
            manager.notify(id, builder.build());
        } else {
            // If the channel is not found, only a debug log is written and the notification is
            // dropped.
            Log.d("NotificationChannel", "Failed in getNotificationChannel : channelId[" + channelId + "]" );
        }
    }
}
