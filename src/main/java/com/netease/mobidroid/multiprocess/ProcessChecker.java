/*
 * A lazily created singleton decides whether a Message should be routed to the main process. That
 * happens only when sending is enabled in DAConfig and the current process name differs from the
 * package name. The message then goes through one MultiProcessClient, created on first use with
 * the given context and reused for all later calls.
 */
package com.netease.mobidroid.multiprocess;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Message;
import android.support.annotation.NonNull;

import com.netease.mobidroid.DAConfig;

public class ProcessChecker {

    private MultiProcessClient client;

    public static ProcessChecker getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Returns true only when the message was handed to the client. It returns false when sending
     * is disabled or this is the main process.
     */
    public boolean sendToMainProcess(@NonNull Context context, @NonNull Message message) {
        boolean result = false;
        if (!DAConfig.getInstance().isSendEnabled()) {
            result = false;
        } else {
            if (!isMainProcess(context)) {
                if (client == null) {
                    client = new MultiProcessClient(context);
                }
                client.send(message);
                result = true;
            }
        }

        return result;
    }

    public boolean isMainProcess(Context context) {
        // The main process is named after the package. If no process entry matches this pid, the
        // name is null and the result is false.
        return context.getPackageName().equals(getProcessName(context));
    }

    private String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String processName = null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                processName = processInfo.processName;
                break;
            }
        }

        return processName;
    }

    /**
     * The JVM initializes this holder, and so creates the instance, on the first call to
     * getInstance.
     */
    private static class SingletonHolder {
        private static ProcessChecker INSTANCE = new ProcessChecker();
    }
}
