package com.netease.nusdk.helper;

/**
 * The channel's answer to an exit request; UnityBridge forwards each form with its own code.
 */
public interface NEOnlineExitListener {
    /** The channel has no exit screen: the game shows its own. */
    void onNoExiterProvide();

    void onExit(boolean exitOnlyProvider);
}
