/*
 * The receiving side is a bound service whose Messenger delivers incoming messages on its own
 * HandlerThread. Each message is copied, its payload is restored from the messageKey entry in the
 * data Bundle, and the message is forwarded to the session handler taken from DATracker. A string
 * with jsonPrefix becomes a JSONObject again. Other strings and other Serializable values go back
 * into obj as they are. The thread's Looper is quit in onDestroy, which stops further delivery.
 */
package com.netease.mobidroid.multiprocess;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.netease.mobidroid.DATracker;
import com.netease.mobidroid.util.Logger;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiProcessService extends Service {
    private volatile Looper looper;
    private volatile MessageHandler handler;
    private Messenger messenger;
    private Handler sessionHandler;

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.error("MultiProcess", "MultiProcessService: onCreate");
        // A dedicated thread keeps unpacking off the main thread. Its Looper backs both the
        // handler and the Messenger returned from onBind.
        HandlerThread thread = new HandlerThread("ServiceHandler: " + this);
        thread.start();
        looper = thread.getLooper();
        handler = new MessageHandler(looper);
        messenger = new Messenger(handler);
        // Fetched once at creation, and every forwarded message goes to this handler.
        sessionHandler = DATracker.getInstance().getSessionHandler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.looper.quit();
        Logger.error("MultiProcess", "MultiProcessService: onDestroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    private class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            // The incoming message is recycled once handleMessage returns and cannot be sent again
            // as it is, so a copy is forwarded.
            Message newMessage = Message.obtain(message);
            sessionHandler.sendMessage(unpackMessage(newMessage));
        }

        private Message unpackMessage(Message newMessage) {
            Bundle data = newMessage.getData();
            // The Bundle arrives parceled from another process. Setting this class loader lets
            // getSerializable resolve the app's own classes.
            data.setClassLoader(getClass().getClassLoader());
            Serializable serializable = data.getSerializable(MessageConstants.messageKey);

            // obj is filled only when it is still empty and a payload exists. A message sent
            // without obj is forwarded unchanged.
            if (newMessage.obj == null && serializable != null) {
                if (serializable instanceof String) {
                    decodePayload(newMessage, serializable);
                } else {
                    newMessage.obj = serializable;
                }
            }

            Logger.error("MultiProcess", "Got message from sub process: " + newMessage.what);
            return newMessage;
        }

        private void decodePayload(Message destination, Serializable serializable) {
            String content = (String) serializable;
            if (content.startsWith(MessageConstants.jsonPrefix)) {
                // replace removes every occurrence of the prefix, not only the leading one.
                // "$json${"a":1}" yields {"a":1}. If parsing fails, obj stays null.
                String jsonObjStr = content.replace(MessageConstants.jsonPrefix, "");
                try {
                    destination.obj = new JSONObject(jsonObjStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                destination.obj = content;
            }
        }
    }
}
