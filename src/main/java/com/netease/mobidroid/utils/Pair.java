package com.netease.mobidroid.utils;

import com.netease.mobidroid.util.Pair2;

/**
 * The pair DATracker queues; the session handler reads it as a Pair2.
 */
public class Pair<F, S> extends Pair2<F, S> {
    public Pair(F first, S second) {
        super(first, second);
    }
}
