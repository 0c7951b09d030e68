package com.netease.nusdk.base;

import java.nio.charset.StandardCharsets;

/** Facts of the channel build that the order requests carry. */
public class NEChannelConst {
    /** The SDK version, as UTF-8 bytes. */
    public static final byte[] VERSION = NEConst.NUSDK_VERSION.getBytes(StandardCharsets.UTF_8);
}
