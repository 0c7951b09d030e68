package com.netease.nusdk.utils;

import com.netease.npsdk.code.NPSDK;
import com.netease.npsdk.utils.IPR;
import com.netease.npsdk.utils.IPW;

import java.net.ProtocolException;

/** The body codec of the order server: the plain length (u32), then the content encoded by NPSDK.NPEncode. */
public class ByteCodec {
    public static byte[] encode(byte[] content) {
        IPW out = new IPW();
        // The plain length goes first, because decode needs it to size the NPDecode output. For
        // example, 10 bytes of content give a length field of 10.
        out.writeI32(content.length);
        out.write(NPSDK.NPEncode(content));
        return out.toByteArray();
    }

    public static byte[] decode(byte[] body) throws ProtocolException {
        IPR in = new IPR(body);
        int length = in.readI32();
        // Everything after the length is treated as encoded content.
        return NPSDK.NPDecode(in.readBytes(in.remaining()), length);
    }
}
