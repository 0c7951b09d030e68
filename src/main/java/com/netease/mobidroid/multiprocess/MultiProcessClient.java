/*
 * Binds from a secondary process to a service in the same package, found by action, and forwards
 * Messages to it through a Messenger. Messages sent before the connection is up are wrapped right
 * away and kept in a list, which is replayed in order once the service connects. Each message's
 * obj is moved into a data Bundle under messageKey. A JSONObject payload travels as a string with
 * jsonPrefix, and the service turns that string back into an object.
 */
package com.netease.mobidroid.multiprocess;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.annotation.NonNull;

import com.netease.mobidroid.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MultiProcessClient {

    private Context context;
    private ServiceConnection connection;
    private Messenger serviceMessenger;
    private boolean connected;
    /**
     * Holds wrapped messages queued while no service Messenger is available. A disconnect replaces
     * it with a new empty list.
     */
    private List<Message> cachedMessages;

    public MultiProcessClient(@NonNull Context context) {
        this.context = context;
        initConnection();
        bindService();
    }

    private void initConnection() {
        cachedMessages = new ArrayList<>();
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Logger.error("MultiProcess", "onServiceConnected");
                // The flag and the Messenger are set before flushCache runs. Each replayed send
                // then goes straight to the service instead of being appended to the list being
                // iterated.
                connected = true;
                serviceMessenger = new Messenger(service);
                flushCache();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Logger.error("MultiProcess", "onServiceDisconnected");
                connected = false;
                serviceMessenger = null;
                // Messages sent before the binding reconnects wait in a new cache.
                cachedMessages = new ArrayList<>();
            }
        };
    }

    private void bindService() {
        Logger.error("MultiProcess", "bindService: ");
        Logger.error("MultiProcess", "package name: " + context.getPackageName());
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        // The intent is matched by action within this app's own package. BIND_AUTO_CREATE starts
        // the service if it is not already running.
        intent.setAction("com.netease.mobidroid.multiprocess");
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    private void flushCache() {
        if (!cachedMessages.isEmpty()) {
            for (Message message : cachedMessages) {
                Logger.error("MultiProcess", "handleCacheList: ");
                // Cached messages are already wrapped, and their obj is null. Wrapping them again
                // inside send keeps their data Bundle, because obtain copies it.
                send(message);
            }
            cachedMessages.clear();
        }
    }

    public void send(@NonNull Message message) {
        try {
            if (connected && serviceMessenger != null) {
                Logger.error("MultiProcess", "send to main process type: " + message.what);
                serviceMessenger.send(wrapForIpc(message));
            } else {
                Logger.error("MultiProcess", "add msg");
                // Messages are wrapped before caching, so the cache holds only messages ready for
                // IPC.
                cachedMessages.add(wrapForIpc(message));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the message with obtain, which leaves the caller's Message untouched, then clears obj
     * on the copy. A Serializable obj is checked first. A JSONObject becomes jsonPrefix plus its
     * text, so {"a":1} becomes "$json${"a":1}". Any other obj leaves an empty Bundle. setData
     * replaces any data the copy had.
     */
    private Message wrapForIpc(Message message) {
        Message messageNew = Message.obtain(message);
        messageNew.obj = null;

        if (message.obj != null) {
            Bundle bundle = new Bundle();
            if (message.obj instanceof Serializable) {
                bundle.putSerializable(MessageConstants.messageKey, (Serializable) message.obj);
            } else if (message.obj instanceof JSONObject) {
                bundle.putSerializable(MessageConstants.messageKey,
                        MessageConstants.jsonPrefix + ((JSONObject) message.obj).toString());
            }
            messageNew.setData(bundle);
        }

        return messageNew;
    }
}
