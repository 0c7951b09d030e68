/*
 * Part of the account server stand-in: the SDK's own statistics. Event packets (EVENT_REQ, with
 * their STRING_TABLE and, the first time, APP_INFO chunks) are answered with EVENT_RESP result 0;
 * the device-info JSON is taken at the path of NPConst.STATISTIC_URL. What arrives is kept here
 * for a run to read.
 */
package stubs.account;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.utils.IPR;
import com.netease.npsdk.utils.IPW;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StatisticCommands {
    /** Each event received, as "name key=value ...". */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /** The APP_INFO properties of each packet that carried them. */
    public static final List<Map<String, String>> appInfos = Collections.synchronizedList(new ArrayList<>());
    /** The "data" object of each item posted to the statistic URL. */
    public static final List<JSONObject> statistics = Collections.synchronizedList(new ArrayList<>());

    public StatisticCommands(AccountServer server) {
        server.register(NPSdkProtocol.EVENT_REQ, (payload, request, reply) -> {
            IPR app = (IPR) request.get(NPSdkProtocol.APP_INFO);
            if (app != null) {
                Map<String, String> properties = new LinkedHashMap<>();
                for (int n = app.readU16(); n > 0; n--) {
                    properties.put(app.readUTF8AsStringWithULEB128Length(), app.readUTF8AsStringWithULEB128Length());
                }
                appInfos.add(properties);
            }
            IPR table = (IPR) request.get(NPSdkProtocol.STRING_TABLE);
            String[] strings = new String[table.readU16()];
            for (int i = 0; i < strings.length; i++) {
                strings[i] = table.readUTF8AsStringWithULEB128Length();
            }
            for (int n = payload.readU16(); n > 0; n--) {
                payload.readU64();
                StringBuilder event = new StringBuilder(strings[payload.readU16()]);
                for (int p = payload.readU16(); p > 0; p--) {
                    event.append(' ').append(strings[payload.readU16()]).append('=').append(strings[payload.readU16()]);
                }
                events.add(event.toString());
            }
            IPW result = new IPW();
            result.writeU16(0);
            reply.addChunk(NPSdkProtocol.EVENT_RESP, result);
        });
        server.http.createContext(URI.create(NPConst.STATISTIC_URL).getPath(), exchange -> {
            try {
                JSONArray list = new JSONObject(new String(AccountServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8))
                        .getJSONArray("dataList");
                for (int i = 0; i < list.length(); i++) {
                    statistics.add(new JSONObject(list.getJSONObject(i).getString("data")));
                }
                exchange.sendResponseHeaders(200, -1);
            } catch (Exception e) {
                exchange.sendResponseHeaders(400, -1);
            }
            exchange.close();
        });
    }
}
