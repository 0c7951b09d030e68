/*
 * Part of the account server stand-in: real-name registration (REAL_NAME_REG_REQ with name, ID
 * number and mobile number; the user comes from the SESSION chunk), answered with
 * REAL_NAME_REG_RESP (u16 result, u8 block, message). Its rules:
 * - a session that is not the user's is refused with 20100 (session expired);
 * - an empty name, an ID number that is not 17 digits and a last digit or X, or a mobile number
 *   that is not all digits is refused with 10001 (invalid parameters);
 * - the birth date in the ID number (its characters 7 to 14, yyyyMMdd) makes the user a minor when
 *   it is less than 18 years before today: accepted with block 1;
 * - else accepted with block 0, and the account is marked verified.
 */
package stubs.account;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.utils.IPR;
import com.netease.npsdk.utils.IPW;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class RealNameCommands {
    public RealNameCommands(AccountServer server) {
        server.register(NPSdkProtocol.REAL_NAME_REG_REQ, (payload, request, reply) -> {
            String name = payload.readUTF8AsStringWithULEB128Length();
            String idNum = payload.readUTF8AsStringWithULEB128Length();
            String mobile = payload.readUTF8AsStringWithULEB128Length();
            IPR session = (IPR) request.get(NPSdkProtocol.SESSION);
            long userId = session == null ? 0 : session.readU64();
            IPW out = new IPW();
            if (session == null || !Long.valueOf(userId).equals(server.accounts.sessions.get(session.readUTF8AsStringWithULEB128Length()))) {
                answer(out, NPConst.USER_LOGIN_SESSION_EXPIRE, 0, "Session expired.");
            } else if (name.isEmpty() || !idNum.matches("[0-9]{17}[0-9X]") || !mobile.matches("[0-9]+")) {
                answer(out, NPConst.COMMON_ERROR_CODE_INVALID_PARAMS, 0, "Invalid name, ID number or mobile number.");
            } else if (LocalDate.parse(idNum.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE).plusYears(18).isAfter(LocalDate.now())) {
                answer(out, 0, 1, "Under 18.");
            } else {
                server.accounts.users.get(userId).put("verified", "1");
                answer(out, 0, 0, "");
            }
            reply.addChunk(NPSdkProtocol.REAL_NAME_REG_RESP, out);
        });
    }

    private static void answer(IPW out, int result, int block, String msg) {
        out.writeU16(result);
        out.writeU8(block);
        out.writeUTF8WithULEB128Length(msg);
    }
}
