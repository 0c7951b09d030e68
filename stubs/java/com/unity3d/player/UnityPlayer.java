/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer (the engine is not rebuilt).
 * UnitySendMessage keeps each message the game would receive, in order, so a run can read them.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    /** The game's Activity, which Unity sets before the game's scripts run. */
    public static Activity currentActivity;

    /** Each received message as "gameObject.method: message". */
    public static final List<String> messages = new ArrayList<>();

    /**
     * Only records; Unity calls the GameObject's method.
     */
    public static synchronized void UnitySendMessage(String gameObject, String method, String message) {
        messages.add(gameObject + "." + method + ": " + message);
    }
}
