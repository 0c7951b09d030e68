/*
 * Part of the account server stand-in: the account centre. UPDATE_PROFILE_REQ sets the nickname
 * and/or the avatar of the session's user (an empty field stays as it is; a nickname that another
 * account holds is refused with a message). The avatar list is served as JSON at the path of
 * NPConst.GET_USER_AVATARS, and each avatar it names below that path as a small PNG of one colour,
 * drawn at run time.
 */
package stubs.account;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.utils.IPR;
import com.netease.npsdk.utils.IPW;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.imageio.ImageIO;

public class ProfileCommands {
    public static final String REFUSED = "This nickname is already taken.";
    private static final int[] COLOURS = {0xE53935, 0x43A047, 0x1E88E5, 0xFDD835};

    public ProfileCommands(AccountServer server) {
        server.register(NPSdkProtocol.UPDATE_PROFILE_REQ, (payload, request, reply) -> {
            String name = payload.readUTF8AsStringWithULEB128Length();
            String avatar = payload.readUTF8AsStringWithULEB128Length();
            IPR session = (IPR) request.get(NPSdkProtocol.SESSION);
            long userId = session.readU64();
            Map<String, String> user = server.accounts.users.get(userId);
            String message = "";
            if (user == null || !Long.valueOf(userId).equals(server.accounts.sessions.get(session.readUTF8AsStringWithULEB128Length()))) {
                message = "Please log in again.";
            } else if (!name.isEmpty() && server.accounts.users.entrySet().stream()
                    .anyMatch(other -> other.getKey() != userId && name.equals(other.getValue().get("name")))) {
                message = REFUSED;
            } else {
                if (!name.isEmpty()) {
                    user.put("name", name);
                }
                if (!avatar.isEmpty()) {
                    user.put("avatar", avatar);
                }
            }
            IPW out = new IPW();
            out.writeU8(message.isEmpty() ? 0 : 1);
            out.writeUTF8WithULEB128Length(message);
            reply.addChunk(NPSdkProtocol.UPDATE_PROFILE_RESP, out);
        });
        String list = URI.create(NPConst.GET_USER_AVATARS).getPath();
        server.http.createContext(list, exchange -> {
            String path = exchange.getRequestURI().getPath();
            try {
                // Avatars are drawn on each request as 8x8 PNGs of one colour, picked by the file
                // name's number as an index into COLOURS; a name that is not a number, or an index
                // past the end, falls to the 404 answer.
                byte[] body = path.equals(list) ? avatarList() : avatar(COLOURS[Integer.parseInt(path.replaceAll(".*/|\\.png$", ""))]);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } catch (Exception e) {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
    }

    private static byte[] avatarList() throws Exception {
        JSONArray names = new JSONArray();
        for (int i = 0; i < COLOURS.length; i++) {
            names.put(i + ".png");
        }
        JSONObject data = new JSONObject().put("baseUrl", NPConst.GET_USER_AVATARS + "/").put("list", names);
        return new JSONObject().put("code", 0).put("msg", "").put("data", data).toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] avatar(int colour) throws Exception {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64; i++) {
            image.setRGB(i % 8, i / 8, colour);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
