/*
 * Stand-in for the analytics service behind https://analytics.example/track/m/...: an HTTPS server
 * on the address that analytics.example resolves to, port 443. It keeps every record posted to
 * it (one JSON object a line) by endpoint, answers {"code":200} as the tracker's client reads it,
 * and serves the SDK config and the experiments from stubs/analytics/config.json and
 * experiments.json. Its key is made with the JDK's keytool on first use (target/analytics.p12);
 * clients trust it through socketFactory().
 */
package stubs.analytics;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import stubs.account.AccountServer;

public final class AnalyticsReceiver {
    public static final String HOST = "analytics.example";
    private static final char[] PASSWORD = "analytics".toCharArray();

    private final SSLContext ssl;
    private final HttpsServer server;
    private final Map<String, List<JSONObject>> records = new HashMap<>();
    private final List<String> queries = new ArrayList<>();

    private AnalyticsReceiver() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyFile())) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/track/m/", this::handle);
    }

    public static AnalyticsReceiver start() throws Exception {
        AnalyticsReceiver receiver = new AnalyticsReceiver();
        receiver.server.start();
        return receiver;
    }

    public void stop() {
        server.stop(0);
    }

    /** Trusts this server's certificate. */
    public SSLSocketFactory socketFactory() {
        return ssl.getSocketFactory();
    }

    /** The records posted so far to /track/m/{endpoint} (receiver, activate or debug), in order. */
    public synchronized List<JSONObject> records(String endpoint) {
        List<JSONObject> list = records.get(endpoint);
        return list == null ? new ArrayList<JSONObject>() : new ArrayList<>(list);
    }

    /** The request lines of the config and experiment fetches, e.g. "config?appKey=k". */
    public synchronized List<String> queries() {
        return new ArrayList<>(queries);
    }

    private void handle(HttpExchange exchange) {
        try {
            String endpoint = exchange.getRequestURI().getPath().substring("/track/m/".length());
            String answer;
            if ("GET".equals(exchange.getRequestMethod())) {
                synchronized (this) {
                    queries.add(endpoint + "?" + exchange.getRequestURI().getRawQuery());
                }
                File data = new File("stubs/analytics/" + endpoint + ".json");
                answer = data.isFile()
                        ? "{\"code\":200,\"data\":" + new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8) + "}"
                        : "{\"code\":404}";
            } else {
                String body = new String(AccountServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                List<JSONObject> parsed = new ArrayList<>();
                for (String line : body.split("\n")) {
                    if (!line.trim().isEmpty()) {
                        parsed.add(new JSONObject(line));
                    }
                }
                synchronized (this) {
                    List<JSONObject> list = records.get(endpoint);
                    if (list == null) {
                        records.put(endpoint, list = new ArrayList<>());
                    }
                    list.addAll(parsed);
                }
                answer = "{\"code\":200}";
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            try {
                exchange.sendResponseHeaders(400, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    private static synchronized File keyFile() throws Exception {
        File file = new File("target/analytics.p12");
        if (!file.isFile()) {
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", HOST, "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "30", "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST, "-storetype", "PKCS12",
                    "-keystore", file.getPath(), "-storepass", new String(PASSWORD)).inheritIO().start();
            if (p.waitFor() != 0) {
                throw new IllegalStateException("keytool failed");
            }
        }
        return file;
    }
}
