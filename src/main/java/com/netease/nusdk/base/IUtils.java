/*
 * Turns a byte array into a string by decoding it as UTF-8.
 */
package com.netease.nusdk.base;

import java.nio.charset.StandardCharsets;

public class IUtils {
    public static String bytesToString(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
