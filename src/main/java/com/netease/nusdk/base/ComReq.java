/*
 * Sends one command as an encoded POST to the order URL. The body is wrapped in a PayloadWriter
 * and placed after header, version and app-info packets. The built packet is encoded with
 * ByteCodec and submitted as an HttpTask on the executor of the HttpRequest this object holds. If
 * submission is refused or any step throws, the listener is told false straight away with a null
 * payload and an empty string.
 */
package com.netease.nusdk.base;

import android.content.Context;

import com.netease.npsdk.utils.IHttpListener;
import com.netease.npsdk.utils.IPW;
import com.netease.nusdk.core.HttpRequest;
import com.netease.nusdk.net.HttpTask;
import com.netease.nusdk.packet.AppInfoPacket;
import com.netease.nusdk.packet.CmdPacket;
import com.netease.nusdk.packet.HeaderPacket;
import com.netease.nusdk.packet.PacketBuilder;
import com.netease.nusdk.packet.VersionPacket;
import com.netease.nusdk.utils.ByteCodec;
import com.netease.nusdk.utils.PayloadWriter;
import com.netease.nusdk.utils.Utils;

public class ComReq {
    private HttpRequest request = new HttpRequest();

    public void request(Context context, IPW body, int command, int retryCount, IHttpListener listener){
        PayloadWriter payload = new PayloadWriter();
        payload.write(body.toByteArray());
        try {
            // These overwrite fields of the single HttpRequest this ComReq owns, and that same
            // object is handed to the HttpTask below.
            request.listener = listener;
            request.retryCount = retryCount;

            // 组装请求包：包头、版本、应用信息、命令数据
            PacketBuilder builder = new PacketBuilder();
            builder.add(new HeaderPacket());
            builder.add(new VersionPacket(IUtils.bytesToString(NEChannelConst.VERSION)));
            builder.add(new AppInfoPacket());
            builder.add(new CmdPacket(command, payload));
            byte[] packet = builder.build();
            Utils.getRandom();
            byte[] encoded = ByteCodec.encode(packet);

            HttpTask task = new HttpTask(new String(NEConst.ORDER_URL), request.timeout, request, Utils.getMainHandler());
            task.setBody(HttpTask.POST, encoded);
            // A non-null result from submit means the task was accepted and the response is left
            // to the task. Null falls through to the failure call after the catch.
            if (request.executor.submit(task, true) != null) {
                return;
            }
        }catch (Exception e){
        }
        // 提交失败或出现异常时通知调用方
        listener.response(false, null, "");
    }
}
