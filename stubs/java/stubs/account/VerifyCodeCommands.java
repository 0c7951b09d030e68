/*
 * Part of the account server stand-in: SMS codes (GET_VERIFY_CODE_REQ, CHECK_VERIFY_CODE_REQ), and
 * the logins that rest on another service's check: a phone with its checked SMS code (type 1) and
 * a WeChat authorization code (type 7, exchanged with the WeChat stand-in). No SMS is sent: each
 * request makes a new code and keeps it in sentCodes (account to code), as an SMS gateway stand-in
 * would, for a test to read.
 */
package stubs.account;

import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.utils.IPW;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubs.wechat.WeChatLogin;

public class VerifyCodeCommands {
    public static final Map<String, String> sentCodes = new ConcurrentHashMap<>();
    private static final Map<String, String> checkedCodes = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    public VerifyCodeCommands(AccountServer server) {
        server.register(NPSdkProtocol.GET_VERIFY_CODE_REQ, (payload, request, reply) -> {
            payload.readU8();
            String account = payload.readUTF8AsStringWithULEB128Length();
            sentCodes.put(account, String.format("%06d", RANDOM.nextInt(1000000)));
            checkedCodes.remove(account);
            Long userId = find(server.accounts, "account", account);
            IPW out = new IPW();
            out.writeU8(0);
            out.writeUTF8WithULEB128Length("");
            out.writeU8(60);
            out.writeU8(userId != null && server.accounts.users.get(userId).containsKey("password") ? 1 : 0);
            reply.addChunk(NPSdkProtocol.GET_VERIFY_CODE_RESP, out);
        });
        server.register(NPSdkProtocol.CHECK_VERIFY_CODE_REQ, (payload, request, reply) -> {
            payload.readU8();
            String account = payload.readUTF8AsStringWithULEB128Length();
            String code = payload.readUTF8AsStringWithULEB128Length();
            IPW out = new IPW();
            if (code.equals(sentCodes.get(account))) {
                checkedCodes.put(account, sentCodes.remove(account));
                out.writeU16(0);
                out.writeUTF8WithULEB128Length("");
            } else {
                out.writeU16(LoginCommands.VALIDATION_FAILED);
                out.writeUTF8WithULEB128Length("Wrong verification code.");
            }
            reply.addChunk(NPSdkProtocol.CHECK_VERIFY_CODE_RESP, out);
        });
    }

    /**
     * The user that a LOGIN_REQ of type 1 (account, its checked SMS code) or 7 (WeChat app id,
     * authorization code) logs in, made on its first login; null when the check fails.
     */
    static Long login(Accounts accounts, String account, String credential, int type) {
        String key = type == 1 ? "account" : "wechat";
        String value;
        if (type == 1) {
            value = credential.equals(checkedCodes.remove(account)) ? account : null;
        } else {
            value = WeChatLogin.openId(account, credential);
        }
        if (value == null) {
            return null;
        }
        Long userId = find(accounts, key, value);
        if (userId == null) {
            Map<String, String> fields = new HashMap<>();
            fields.put(key, value);
            fields.put("name", (type == 1 ? "Phone " : "WeChat ") + value);
            userId = accounts.addUser(fields);
        }
        return userId;
    }

    static Long find(Accounts accounts, String key, String value) {
        for (Map.Entry<Long, Map<String, String>> user : accounts.users.entrySet()) {
            if (value.equals(user.getValue().get(key))) {
                return user.getKey();
            }
        }
        return null;
    }
}
