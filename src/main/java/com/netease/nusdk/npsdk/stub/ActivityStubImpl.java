/*
 * Implements the SDK's activity lifecycle hooks for the npsdk channel. Hooks log their name under
 * TAG (onStart does not); create, resume, pause, stop and destroy then forward the activity to
 * NPSDKHelper, and each Activity hook finally broadcasts the event through ApiCheckSendBroadcast
 * so a receiver in the same package can observe it. onStop also checks whether the app's process
 * has left the foreground and records that in isAppForeground.
 */
package com.netease.nusdk.npsdk.stub;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.netease.npsdk.helper.NPSDKHelper;
import com.netease.nusdk.base.IActivityStub;

import java.util.Iterator;
import java.util.List;

public class ActivityStubImpl implements IActivityStub {
    /**
     * Starts true in the constructor and is cleared by onStop once the app's main process is no
     * longer in the foreground.
     */
    private boolean isAppForeground;
    public String TAG;
    public static final int OK = 1;

    public ActivityStubImpl() {
        super();
        this.TAG = "NUSDK_npsdk";
        this.isAppForeground = true;
    }

    @Override
    public void applicationDestroy(Activity activity) {
        Log.e(this.TAG, "applicationDestroy");
    }

    @Override
    public void applicationInit(Activity activity) {
        Log.e(this.TAG, "applicationInit");
    }

    /**
     * Looks up this package's ApplicationInfo through the application context's PackageManager and
     * returns its label cast to String.
     */
    public static String getApplicationName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        }
        catch(PackageManager.NameNotFoundException e) {
        }

        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    /**
     * Scans the running processes for one whose name equals the package name and whose importance
     * is IMPORTANCE_FOREGROUND; a process whose name adds a colon suffix to the package name does
     * not match.
     */
    public boolean isAppOnForeground(Activity activity) {
        boolean foreground = false;
        Log.e(this.TAG, "isAppOnForeground");
        ActivityManager activityManager = (ActivityManager) activity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = activity.getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null; that case counts as not in the foreground.
        if(processes == null) {
            return false;
        }

        for(Iterator<ActivityManager.RunningAppProcessInfo> iterator = processes.iterator(); iterator.hasNext(); ) {
            ActivityManager.RunningAppProcessInfo processInfo = iterator.next();
            if(processInfo.processName.equals(packageName) && processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                foreground = true;
                return foreground;
            }
        }

        return foreground;
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.e(this.TAG, "onActivityResult");
        ApiCheckSendBroadcast.send(activity, ApiCheckSendBroadcast.NUSDK_ONACTIVITYRESULT, null);
    }

    @Override
    public void onCreate(Activity activity) {
        Log.e(this.TAG, "onCreate");
        // NPSDKHelper is initialised before the onCreate broadcast is sent.
        NPSDKHelper.init(activity);
        ApiCheckSendBroadcast.send(activity, ApiCheckSendBroadcast.NUSDK_ONCREATE, null);
    }

    @Override
    public void onDestroy(Activity activity) {
        Log.e(this.TAG, "onDestroy");
        NPSDKHelper.onDestroy(activity);
        ApiCheckSendBroadcast.send(activity, ApiCheckSendBroadcast.NUSDK_ONDESTROY, null);
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.e(this.TAG, "onNewIntent");
    }

    @Override
    public void onPause(Activity activity) {
        Log.e(this.TAG, "onPause");
        NPSDKHelper.onPause(activity);
        ApiCheckSendBroadcast.send(activity, ApiCheckSendBroadcast.NUSDK_ONPAUSE, null);
    }

    @Override
    public void onRestart(Activity activity) {
        Log.e(this.TAG, "onRestart");
        ApiCheckSendBroadcast.send(activity, ApiCheckSendBroadcast.NUSDK_ONRESTART, null);
    }

    @Override
    public void onResume(Activity activity) {
        Log.e(this.TAG, "onResume");
        NPSDKHelper.onResume(activity);
        ApiCheckSendBroadcast.send(activity, ApiCheckSendBroadcast.NUSDK_ONRESUME, null);
    }

    @Override
    public void onStart(Activity activity) {
        // Only broadcasts: onStart neither logs nor calls NPSDKHelper.
        ApiCheckSendBroadcast.send(activity, ApiCheckSendBroadcast.NUSDK_ONSTART, null);
    }

    @Override
    public void onStop(Activity activity) {
        Log.e(this.TAG, "onStop");
        // The foreground check runs before NPSDKHelper.onStop; if the process is still foreground
        // the flag keeps its current value.
        if(!this.isAppOnForeground(activity)) {
            this.isAppForeground = false;
        }

        NPSDKHelper.onStop(activity);
        ApiCheckSendBroadcast.send(activity, ApiCheckSendBroadcast.NUSDK_ONSTOP, null);
    }
}
