/*
 * Stand-in for the order server at NEConst.ORDER_URL (the pay back end, not rebuilt). A small HTTP
 * server that reads each order request with the SDK's own packet and codec classes (ByteCodec, the
 * PacketBuilder packet ids, IPR), checks that the token is a session of the user at the account
 * server stand-in, and creates the order with a new id; it answers as OrderCreator reads.
 * The host points NEConst.ORDER_URL at it (an http URL on this machine) and starts it with that URL.
 */
package stubs.order;

import com.netease.npsdk.utils.IPR;
import com.netease.npsdk.utils.IPW;
import com.netease.nusdk.core.OrderCreator;
import com.netease.nusdk.packet.PacketBuilder;
import com.netease.nusdk.utils.ByteCodec;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import stubs.account.AccountServer;
import stubs.account.Accounts;

public class OrderServer {
    /** The orders made, each its fields by name (id, userId, itemName, unitPrice, count, ... and the extra fields). */
    public final List<Map<String, String>> orders = new CopyOnWriteArrayList<>();
    private final AtomicLong lastOrderId = new AtomicLong(700000);
    private final Accounts accounts;
    private final HttpServer http;

    public static OrderServer start(String orderUrl, Accounts accounts) throws IOException {
        return new OrderServer(new URL(orderUrl), accounts);
    }

    private OrderServer(URL url, Accounts accounts) throws IOException {
        this.accounts = accounts;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(url.getHost()), url.getPort()), 0);
        http.createContext(url.getPath(), this::service);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    private void service(HttpExchange exchange) throws IOException {
        byte[] reply = null;
        try {
            IPR content = new IPR(ByteCodec.decode(AccountServer.readAll(exchange.getRequestBody())));
            while (content.remaining() > 0) {
                int packetId = content.readU16();
                IPR packet = new IPR(content.readBytes(content.readI32()));
                if (packetId == PacketBuilder.CMD && packet.readU16() == OrderCreator.CREATE_ORDER) {
                    reply = ByteCodec.encode(createOrder(packet).toByteArray());
                }
            }
        } catch (Exception e) {
            System.err.println("order server: " + e);
        }
        AccountServer.answer(exchange, reply);
    }

    private IPW createOrder(IPR request) {
        Map<String, String> order = new LinkedHashMap<>();
        order.put("userId", request.readUTF8AsStringWithULEB128Length());
        String token = request.readUTF8AsStringWithULEB128Length();
        order.put("itemName", request.readUTF8AsStringWithULEB128Length());
        order.put("unitPrice", String.valueOf(request.readI32()));
        order.put("count", String.valueOf(request.readI32()));
        for (String field : new String[] {"productId", "currencyType", "callbackInfo", "callbackUrl"}) {
            order.put(field, request.readUTF8AsStringWithULEB128Length());
        }
        for (int extra = request.readU16(); extra > 0; extra--) {
            order.put(request.readUTF8AsStringWithULEB128Length(), request.readUTF8AsStringWithULEB128Length());
        }
        IPW reply = new IPW();
        Long sessionUser = accounts.sessions.get(token);
        if (sessionUser == null || !sessionUser.toString().equals(order.get("userId"))) {
            reply.writeU8(1);
            reply.writeUTF8WithULEB128Length("session expired");
            return reply;
        }
        long orderId = lastOrderId.incrementAndGet();
        order.put("id", String.valueOf(orderId));
        orders.add(order);
        reply.writeU8(0);
        reply.writeUTF8WithULEB128Length("");
        reply.writeU64(orderId);
        return reply;
    }
}
