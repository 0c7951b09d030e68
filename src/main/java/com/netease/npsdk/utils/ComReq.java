package com.netease.npsdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.protocol.DeviceInfoChunkBuilder;
import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.protocol.ProtocolParser;
import com.netease.npsdk.protocol.ProtocolRequestBuilder;
import com.netease.npsdk.sh.tool.HttpUtils;
import com.netease.npsdk.usercenter.info.UserInfo;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends one command to the SDK's server (NPConst.REQUEST_SERVER_URL) and hands the reply to the
 * listener on the main thread.
 */
public class ComReq {
    public static final String NETWORK_ERROR = "networkerror";
    /**
     * Each request runs on a pooled thread, so the caller is never blocked by network I/O.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Replies are posted here so listeners always run on the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * @param chunkType 1 for a request without a user, 2 for one on behalf of the logged-in user
     *                  (it adds the SESSION chunk from UserInfo)
     * @param chunked   true: the reader reads the whole reply packet, for ProtocolParser; false:
     *                  it reads the payload of the respCmd chunk
     */
    public void request(Context context, int chunkType, final boolean chunked, IPW body, int reqCmd, final int respCmd, final IHttpListener listener) {
        ProtocolRequestBuilder builder = new ProtocolRequestBuilder();
        builder.setTimestamp(System.currentTimeMillis());
        DeviceInfoChunkBuilder device = new DeviceInfoChunkBuilder();
        // Every packet carries the device chunk, added ahead of the command.
        device.endAddProperty();
        builder.addChunk(device);
        // Only type 2 adds the session, so UserInfo must hold a logged-in user at call time.
        if (chunkType == 2) {
            IPW session = new IPW();
            session.writeU64(UserInfo.getUserId());
            session.writeUTF8WithULEB128Length(UserInfo.getSessionId());
            builder.addChunk(NPSdkProtocol.SESSION, session);
        }
        builder.addChunk(reqCmd, body);
        // The packet is built on the caller's thread, so UserInfo is read when request is called,
        // not when it is sent.
        final byte[] packet = builder.toPacketByteArray();
        final String url = NPConst.REQUEST_SERVER_URL;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                IPR reader = null;
                try {
                    byte[] reply = HttpUtils.exchange(url, "POST", "application/octet-stream", packet, 10000);
                    // With no respCmd chunk this is null. With chunked false the reader is then
                    // null, and that is reported as failure.
                    Object chunk = new ProtocolParser().parse(reply).get(respCmd);
                    reader = chunked ? new IPR(reply) : (IPR) chunk;
                } catch (IOException | RuntimeException e) {
                    LogHelper.log("request " + url + " failed: " + e);
                }
                final IPR result = reader;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener hears back exactly once for every request.
                        listener.response(result != null, result, result != null ? "" : NETWORK_ERROR);
                    }
                });
            }
        });
    }
}
