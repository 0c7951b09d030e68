/*
 * Part of the account server stand-in: login (LOGIN_REQ) with an account and password or as a
 * guest, and auto-login (AUTO_LOGIN_REQ) with a saved session, both answered with LOGIN_RESP. The
 * accounts come from stubs/account/accounts.json; a guest login without a session the server
 * knows creates a new guest.
 */
package stubs.account;

import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.protocol.ProtocolRequestBuilder;
import com.netease.npsdk.utils.IPW;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class LoginCommands {
    static final int SESSION_EXPIRE = 20100;
    static final int VALIDATION_FAILED = 20102;
    static final int ACCOUNT_INEXISTENT = 20103;

    private final Accounts accounts;

    public LoginCommands(AccountServer server) {
        accounts = server.accounts;
        try {
            JSONArray list = new JSONArray(new String(AccountServer.readAll(
                    new FileInputStream(new File(AccountServer.DATA_DIR, "accounts.json"))), StandardCharsets.UTF_8));
            for (int i = 0; i < list.length(); i++) {
                Map<String, String> fields = new HashMap<>();
                JSONObject account = list.getJSONObject(i);
                for (Iterator<String> keys = account.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    fields.put(key, account.getString(key));
                }
                accounts.addUser(fields);
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("accounts.json: " + e, e);
        }
        server.register(NPSdkProtocol.LOGIN_REQ, (payload, request, reply) -> {
            String account = payload.readUTF8AsStringWithULEB128Length();
            String credential = payload.readUTF8AsStringWithULEB128Length();
            int type = payload.readU8();
            if (type == 5) {
                Long userId = accounts.sessions.get(credential);
                if (userId == null || !accounts.users.get(userId).containsKey("guest")) {
                    Map<String, String> guest = new HashMap<>();
                    guest.put("guest", "true");
                    userId = accounts.addUser(guest);
                    accounts.users.get(userId).put("name", "Guest " + userId);
                }
                answer(reply, userId);
            } else if (type == 2 || type == 3) {
                Long userId = VerifyCodeCommands.find(accounts, "account", account);
                if (userId == null) {
                    refuse(reply, ACCOUNT_INEXISTENT, "No account " + account + ".");
                } else if (!credential.equals(accounts.users.get(userId).get("password"))) {
                    refuse(reply, VALIDATION_FAILED, "Wrong password.");
                } else {
                    answer(reply, userId);
                }
            } else if (type == 1 || type == 7) {
                Long userId = VerifyCodeCommands.login(accounts, account, credential, type);
                if (userId == null) {
                    refuse(reply, VALIDATION_FAILED, "Verification failed.");
                } else {
                    answer(reply, userId);
                }
            } else {
                // Login types other than 1, 2, 3, 5 and 7 are refused here rather than served.
                refuse(reply, VALIDATION_FAILED, "Login type " + type + " is not served.");
            }
        });
        server.register(NPSdkProtocol.AUTO_LOGIN_REQ, (payload, request, reply) -> {
            long userId = payload.readU64();
            String session = payload.readUTF8AsStringWithULEB128Length();
            if (Long.valueOf(userId).equals(accounts.sessions.get(session))) {
                answer(reply, userId, session);
            } else {
                refuse(reply, SESSION_EXPIRE, "The session has expired; log in again.");
            }
        });
    }

    private void answer(ProtocolRequestBuilder reply, long userId) {
        answer(reply, userId, accounts.newSession(userId));
    }

    /** LOGIN_RESP in the order LoginRespChunkParser reads it. */
    private void answer(ProtocolRequestBuilder reply, long userId, String session) {
        Map<String, String> user = accounts.users.get(userId);
        IPW out = new IPW();
        out.writeU16(0);
        out.writeUTF8WithULEB128Length("");
        out.writeUTF8WithULEB128Length(user.get("name"));
        out.writeU64(userId);
        out.writeUTF8WithULEB128Length(session);
        // The expiry sent is 30 days ahead, but no session is ever removed from accounts.sessions,
        // so auto-login with it keeps working past that time.
        out.writeU64(System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        out.writeU16(Integer.parseInt(user.getOrDefault("verified", "0")));
        // A new random UUID is sent in this field on each login, tied to nothing the server keeps.
        out.writeUTF8WithULEB128Length(UUID.randomUUID().toString());
        out.writeUTF8WithULEB128Length(user.getOrDefault("account", ""));
        out.writeUTF8WithULEB128Length(user.getOrDefault("avatar", ""));
        reply.addChunk(NPSdkProtocol.LOGIN_RESP, out);
    }

    private static void refuse(ProtocolRequestBuilder reply, int result, String msg) {
        IPW out = new IPW();
        out.writeU16(result);
        out.writeUTF8WithULEB128Length(msg);
        reply.addChunk(NPSdkProtocol.LOGIN_RESP, out);
    }
}
