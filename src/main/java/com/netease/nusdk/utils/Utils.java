package com.netease.nusdk.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.Random;

public class Utils {
    private static final Random RANDOM = new Random();

    public static int getRandom() {
        // Any int value, including negative ones.
        return RANDOM.nextInt();
    }

    /** A handler of the main thread, where requests are answered. */
    public static Handler getMainHandler() {
        // A new Handler on each call; all of them run on the main thread.
        return new Handler(Looper.getMainLooper());
    }
}
