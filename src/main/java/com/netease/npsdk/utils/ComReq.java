package com.netease.npsdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.protocol.DeviceInfoChunkBuilder;
import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.protocol.ProtocolParser;
import com.netease.npsdk.protocol.ProtocolRequestBuilder;
import com.netease.npsdk.usercenter.info.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends one command to the SDK's server (NPConst.REQUEST_SERVER_URL) and hands the reply to the
 * listener on the main thread.
 */
public class ComReq {
    public static final String NETWORK_ERROR = "networkerror";
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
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
        device.endAddProperty();
        builder.addChunk(device);
        if (chunkType == 2) {
            IPW session = new IPW();
            session.writeU64(UserInfo.getUserId());
            session.writeUTF8WithULEB128Length(UserInfo.getSessionId());
            builder.addChunk(NPSdkProtocol.SESSION, session);
        }
        builder.addChunk(reqCmd, body);
        final byte[] packet = builder.toPacketByteArray();
        final String url = NPConst.REQUEST_SERVER_URL;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                IPR reader = null;
                try {
                    byte[] reply = post(url, packet);
                    Object chunk = new ProtocolParser().parse(reply).get(respCmd);
                    reader = chunked ? new IPR(reply) : (IPR) chunk;
                } catch (IOException | RuntimeException e) {
                    LogHelper.log("request " + url + " failed: " + e);
                }
                final IPR result = reader;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.response(result != null, result, result != null ? "" : NETWORK_ERROR);
                    }
                });
            }
        });
    }

    private static byte[] post(String url, byte[] packet) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = connection.getOutputStream();
            out.write(packet);
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                reply.write(buffer, 0, n);
            }
            in.close();
            return reply.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
