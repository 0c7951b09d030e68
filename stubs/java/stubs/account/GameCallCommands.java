/*
 * Part of the account server stand-in: the game's calls for the logged-in user. Each request must
 * carry the SESSION chunk of a session that server.accounts holds; each reply is a u16 result
 * (0 success, 1 refused) and a text.
 * - Role (150/151): the role's id, name, level, zone id and zone name are kept in the account's
 *   fields under those names; an empty role id is refused.
 * - Anti-addiction (152/153): answers {"realName": 0|1, "adult": 0|1}. realName is 1 when the
 *   account holds an ID number (field "IDNum"); adult is 1 when the birth date in it (characters
 *   7 to 14, yyyyMMdd) is at least 18 years ago.
 * - Gift code (154/155): a code of GIFTS is accepted once, answering its gift; a code already
 *   used, or one GIFTS does not hold, is refused.
 */
package stubs.account;

import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.protocol.ProtocolData;
import com.netease.npsdk.protocol.ProtocolRequestBuilder;
import com.netease.npsdk.utils.IPR;
import com.netease.npsdk.utils.IPW;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class GameCallCommands {
    public static final Map<String, String> GIFTS = new HashMap<>();
    static {
        GIFTS.put("WELCOME-2026", "100 gold");
        GIFTS.put("SPRING-PACK", "starter pack");
    }

    private final Set<String> usedCodes = ConcurrentHashMap.newKeySet();

    public GameCallCommands(final AccountServer server) {
        server.register(NPSdkProtocol.SUBMIT_ROLE_REQ, (payload, request, reply) -> {
            Map<String, String> user = user(server, request);
            String[] names = {"roleId", "roleName", "roleLevel", "zoneId", "zoneName"};
            String[] values = new String[names.length];
            for (int i = 0; i < names.length; i++) {
                values[i] = payload.readUTF8AsStringWithULEB128Length();
            }
            if (user == null || values[0].isEmpty()) {
                answer(reply, NPSdkProtocol.SUBMIT_ROLE_RESP, 1, user == null ? "not logged in" : "no role id");
                return;
            }
            for (int i = 0; i < names.length; i++) {
                user.put(names[i], values[i]);
            }
            answer(reply, NPSdkProtocol.SUBMIT_ROLE_RESP, 0, "role saved");
        });
        server.register(NPSdkProtocol.ANTI_ADDICTION_REQ, (payload, request, reply) -> {
            Map<String, String> user = user(server, request);
            if (user == null) {
                answer(reply, NPSdkProtocol.ANTI_ADDICTION_RESP, 1, "not logged in");
                return;
            }
            String id = user.get("IDNum");
            boolean adult = id != null && id.length() >= 14 && !LocalDate.parse(id.substring(6, 14),
                    DateTimeFormatter.BASIC_ISO_DATE).plusYears(18).isAfter(LocalDate.now());
            answer(reply, NPSdkProtocol.ANTI_ADDICTION_RESP, 0,
                    "{\"realName\":" + (id == null ? 0 : 1) + ",\"adult\":" + (adult ? 1 : 0) + "}");
        });
        server.register(NPSdkProtocol.GIFT_CODE_REQ, (payload, request, reply) -> {
            String code = payload.readUTF8AsStringWithULEB128Length();
            if (user(server, request) == null) {
                answer(reply, NPSdkProtocol.GIFT_CODE_RESP, 1, "not logged in");
            } else if (!GIFTS.containsKey(code)) {
                answer(reply, NPSdkProtocol.GIFT_CODE_RESP, 1, "unknown gift code");
            } else if (!usedCodes.add(code)) {
                answer(reply, NPSdkProtocol.GIFT_CODE_RESP, 1, "gift code already used");
            } else {
                answer(reply, NPSdkProtocol.GIFT_CODE_RESP, 0, GIFTS.get(code));
            }
        });
    }

    /** The account of the request's session, or null when it carries none that the server holds. */
    private static Map<String, String> user(AccountServer server, ProtocolData request) {
        IPR session = (IPR) request.get(NPSdkProtocol.SESSION);
        if (session == null) {
            return null;
        }
        long userId = session.readU64();
        Long holder = server.accounts.sessions.get(session.readUTF8AsStringWithULEB128Length());
        return holder != null && holder == userId ? server.accounts.users.get(userId) : null;
    }

    private static void answer(ProtocolRequestBuilder reply, int chunk, int result, String text) {
        IPW out = new IPW();
        out.writeU16(result);
        out.writeUTF8WithULEB128Length(text);
        reply.addChunk(chunk, out);
    }
}
