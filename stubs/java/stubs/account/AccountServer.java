/*
 * Stand-in for the SDK's account and pay server (a sign-in service, not rebuilt). A small HTTP
 * server that reads each request packet with the SDK's own protocol classes and answers its
 * command chunk through the handler registered for that command id.
 *
 * Adding commands: write a class for your part (like ConfigCommands) whose constructor calls
 * server.register(requestId, handler) for each command, and add it in addParts(). Account and
 * session state is kept in server.accounts; data files are in stubs/account/.
 */
package stubs.account;

import com.netease.npsdk.protocol.ProtocolData;
import com.netease.npsdk.protocol.ProtocolParser;
import com.netease.npsdk.protocol.ProtocolRequestBuilder;
import com.netease.npsdk.utils.IPR;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccountServer {
    /** Answers one request: reads the command's payload and adds the reply chunks. */
    public interface CommandHandler {
        void handle(IPR payload, ProtocolData request, ProtocolRequestBuilder reply) throws Exception;
    }

    public static final File DATA_DIR = new File("stubs/account");

    /** Accounts and sessions, shared by every part's handlers. */
    public final Accounts accounts = new Accounts();
    private final Map<Integer, CommandHandler> handlers = new ConcurrentHashMap<>();
    final HttpServer http;

    /** Starts the server on the host, port and path of the SDK's request URL (NPConst.REQUEST_SERVER_URL). */
    public static AccountServer start(String requestUrl) throws IOException {
        return new AccountServer(new URL(requestUrl));
    }

    private AccountServer(URL url) throws IOException {
        int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(url.getHost()), port), 0);
        http.createContext(url.getPath(), this::service);
        addParts();
        http.start();
    }

    private void addParts() {
        new ConfigCommands(this);
        new StatisticCommands(this);
        new GameCallCommands(this);
        new LoginCommands(this);
        new ProfileCommands(this);
        new VerifyCodeCommands(this);
        new RealNameCommands(this);
    }

    public void register(int requestId, CommandHandler handler) {
        handlers.put(requestId, handler);
    }

    public void stop() {
        http.stop(0);
    }

    private void service(HttpExchange exchange) throws IOException {
        byte[] reply = null;
        try {
            ProtocolData request = new ProtocolParser().parse(readAll(exchange.getRequestBody()));
            for (Map.Entry<Integer, CommandHandler> entry : handlers.entrySet()) {
                Object payload = request.get(entry.getKey());
                if (payload != null) {
                    ProtocolRequestBuilder builder = new ProtocolRequestBuilder();
                    builder.setTimestamp(System.currentTimeMillis());
                    entry.getValue().handle((IPR) payload, request, builder);
                    reply = builder.toPacketByteArray();
                    break;
                }
            }
        } catch (Exception e) {
            System.err.println("account server: " + e);
        }
        answer(exchange, reply);
    }

    /** Sends the reply packet, or 400 when there is none. */
    public static void answer(HttpExchange exchange, byte[] reply) throws IOException {
        if (reply == null) {
            exchange.sendResponseHeaders(400, -1);
        } else {
            exchange.sendResponseHeaders(200, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        }
        exchange.close();
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
