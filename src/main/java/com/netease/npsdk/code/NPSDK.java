/*
 * Compresses and expands protocol bodies with java.util.zip in the zlib format. NPEncode deflates
 * the whole input in one pass, and NPDecode inflates into an array of exactly the plain length it
 * is given.
 */
package com.netease.npsdk.code;

import java.io.ByteArrayOutputStream;
import java.net.ProtocolException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * The body codec of the SDK's protocol: the content is deflated; the packet head carries the plain
 * length, which NPDecode needs.
 */
public class NPSDK {
    public static byte[] NPEncode(byte[] content) {
        Deflater deflater = new Deflater();
        deflater.setInput(content);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Drains the output in 4096-byte chunks until the stream ends; a 10000-byte result takes
        // three passes: 4096, 4096 and 1808.
        while (!deflater.finished()) {
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        return out.toByteArray();
    }

    public static byte[] NPDecode(byte[] body, int plainLength) throws ProtocolException {
        Inflater inflater = new Inflater();
        inflater.setInput(body);
        byte[] content = new byte[plainLength];
        try {
            int n = inflater.inflate(content);
            // Rejects a body that expands to fewer bytes than announced, and one that holds more,
            // since inflation then stops with the stream not finished.
            if (n != plainLength || !inflater.finished()) {
                throw new ProtocolException("body does not match its length " + plainLength);
            }
        } catch (DataFormatException e) {
            throw new ProtocolException("bad body: " + e.getMessage());
        } finally {
            // The finally releases the inflater's native memory on the success path and on both
            // exceptions.
            inflater.end();
        }
        return content;
    }
}
