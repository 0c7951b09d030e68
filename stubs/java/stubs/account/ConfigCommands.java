/*
 * Part of the account server stand-in: the login config (request 130, reply 131), answered from
 * stubs/account/login-config.json in the order LoginInfo.initLoginConfig reads it.
 */
package stubs.account;

import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.utils.IPW;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;

public class ConfigCommands {
    public ConfigCommands(AccountServer server) {
        server.register(NPSdkProtocol.LOGIN_CONFIG_REQ, (payload, request, reply) -> {
            // The request's string is read only to move past it in the payload and is never used,
            // so every caller gets the same config.
            payload.readUTF8AsStringWithULEB128Length();
            JSONObject config = new JSONObject(new String(
                    AccountServer.readAll(new FileInputStream(new File(AccountServer.DATA_DIR, "login-config.json"))),
                    StandardCharsets.UTF_8));
            IPW out = new IPW();
            out.writeU8(0);
            out.writeUTF8WithULEB128Length("");
            out.writeU64(config.getLong("isWestern"));
            out.writeU64(config.getLong("isRealNameAuth"));
            writeTypes(out, config.getJSONArray("loginTypes"));
            writeTypes(out, config.getJSONArray("payTypes"));
            out.writeU64(config.getLong("agreementVersion"));
            out.writeUTF8WithULEB128Length(config.getString("agreementUrl"));
            out.writeU16(config.getInt("accountType"));
            // A fixed 0 is written here; the config file supplies no value for this field.
            out.writeU16(0);
            out.writeI8(config.getInt("floatView"));
            out.writeU8(config.getInt("payStatus"));
            out.writeUTF8WithULEB128Length(config.getString("downloadUrl"));
            out.writeUTF8WithULEB128Length(config.getString("prompt"));
            out.writeUTF8WithULEB128Length(config.getString("privacyUrl"));
            out.writeU64(config.getLong("privacyVersion"));
            out.writeUTF8WithULEB128Length(config.getJSONObject("notice").toString());
            out.writeUTF8WithULEB128Length(config.getJSONObject("loginPrompt").toString());
            out.writeUTF8WithULEB128Length(config.getString("areaCode"));
            reply.addChunk(NPSdkProtocol.LOGIN_CONFIG_RESP, out);
        });
    }

    private static void writeTypes(IPW out, JSONArray types) throws JSONException {
        out.writeU16(types.length());
        for (int i = 0; i < types.length(); i++) {
            JSONObject type = types.optJSONObject(i);
            out.writeI32(type.getInt("type"));
            out.writeUTF8WithULEB128Length(type.getString("name"));
            out.writeUTF8WithULEB128Length(type.getString("icon"));
            JSONObject param = type.optJSONObject("param");
            out.writeUTF8WithULEB128Length(param == null ? "" : param.toString());
        }
    }
}
