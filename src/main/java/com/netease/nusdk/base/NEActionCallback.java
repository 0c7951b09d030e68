package com.netease.nusdk.base;

/**
 * Supplied by the game: runs each native callback on the game's own thread.
 */
public interface NEActionCallback {
    /**
     * Each runnable should run once on the game thread; dropping it loses that callback.
     */
    void callback(Runnable runnable);
}
