/*
 * Appends encoded fields to one growing ByteArrayOutputStream; toByteArray returns everything
 * written so far.
 */
package com.netease.npsdk.utils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes the fields of a request or reply payload: integers big-endian, strings as their UTF-8
 * byte length in ULEB128 followed by the bytes.
 */
public class IPW {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public void writeU8(int value) {
        // Only the low eight bits of value are written.
        out.write(value);
    }

    public void writeI8(int value) {
        out.write(value);
    }

    public void writeU16(int value) {
        // High byte first: 0x1234 becomes 0x12, 0x34; the wider writes build on this.
        out.write(value >>> 8);
        out.write(value);
    }

    public void writeI32(int value) {
        writeU16(value >>> 16);
        writeU16(value);
    }

    public void writeU64(long value) {
        writeI32((int) (value >>> 32));
        writeI32((int) value);
    }

    public void writeUTF8WithULEB128Length(String value) {
        // A null string is written like an empty one, as the single length byte 0.
        byte[] bytes = (value == null ? "" : value).getBytes(StandardCharsets.UTF_8);
        int length = bytes.length;
        do {
            // Length 150 becomes 0x96 (its low seven bits, 22, plus the more bit) and then 0x01.
            int b = length & 0x7f;
            length >>>= 7;
            out.write(length == 0 ? b : b | 0x80);
        } while (length != 0);
        write(bytes);
    }

    public void write(byte[] bytes) {
        out.write(bytes, 0, bytes.length);
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }
}
