/*
 * Decodes a big-endian byte array field by field through one ByteBuffer whose position advances
 * with each read.
 */
package com.netease.npsdk.utils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Reads the fields that IPW writes, in order. Reading past the end throws
 * java.nio.BufferUnderflowException.
 */
public class IPR {
    private final byte[] bytes;
    private final ByteBuffer buffer;

    public IPR(byte[] bytes) {
        this.bytes = bytes;
        this.buffer = ByteBuffer.wrap(bytes);
    }

    public int readU8() {
        // Masking gives 0 to 255: byte 0xFF reads as 255 here but as -1 from readI8.
        return buffer.get() & 0xff;
    }

    public int readI8() {
        return buffer.get();
    }

    public int readU16() {
        // Two bytes, high first; 0x80 0x00 reads as 32768.
        return buffer.getShort() & 0xffff;
    }

    public int readI32() {
        return buffer.getInt();
    }

    public long readU64() {
        return buffer.getLong();
    }

    public String readUTF8AsStringWithULEB128Length() {
        int length = 0;
        int shift = 0;
        int b;
        // ULEB128 keeps seven bits per byte, low group first, with the high bit set while more
        // bytes follow; 0x96 0x01 gives 22 + 1 × 128 = 150.
        do {
            b = readU8();
            length |= (b & 0x7f) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return new String(readBytes(length), StandardCharsets.UTF_8);
    }

    public byte[] readBytes(int length) {
        byte[] out = new byte[length];
        buffer.get(out);
        return out;
    }

    public int remaining() {
        return buffer.remaining();
    }

    /** The whole packet this reader reads. */
    public byte[] byteArray() {
        // Returns the array the reader was built on, not a copy.
        return bytes;
    }
}
