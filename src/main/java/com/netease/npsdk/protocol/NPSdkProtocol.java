package com.netease.npsdk.protocol;

/**
 * Chunk ids of the SDK's protocol. A request carries the DEVICE_INFO chunk, the SESSION chunk when
 * it is sent for a logged-in user, and one command chunk; the reply carries the answering chunks.
 * A reply id is its request id plus one.
 */
public class NPSdkProtocol {
    /**
     * Ids are written as u16, so each must lie in 0 to 65535. Ids below 100 travel beside a
     * command chunk; from 100 on, a request id is even and its reply id is the next odd number.
     */
    public static final int DEVICE_INFO = 1;
    public static final int SESSION = 2;
    /** The statistics packet's app facts and its string table; EVENT_REQ carries its events. */
    public static final int APP_INFO = 3;
    public static final int STRING_TABLE = 4;

    public static final int LOGIN_REQ = 100;
    public static final int LOGIN_RESP = 101;
    /**
     * No 103 is declared here; by the plus-one rule it would be the reply id to this request.
     */
    public static final int AUTO_LOGIN_REQ = 102;
    public static final int QUICK_REG_REQ = 104;
    public static final int QUICK_REG_RESP = 105;
    public static final int GET_VERIFY_CODE_REQ = 110;
    public static final int GET_VERIFY_CODE_RESP = 111;
    public static final int CHECK_VERIFY_CODE_REQ = 112;
    public static final int CHECK_VERIFY_CODE_RESP = 113;
    public static final int REAL_NAME_REG_REQ = 120;
    public static final int REAL_NAME_REG_RESP = 121;
    public static final int UPDATE_PROFILE_REQ = 122;
    public static final int UPDATE_PROFILE_RESP = 123;
    /** The login config; LoginInfo sends it as the numbers 130 and 131. */
    public static final int LOGIN_CONFIG_REQ = 130;
    public static final int LOGIN_CONFIG_RESP = 131;
    public static final int EVENT_REQ = 140;
    public static final int EVENT_RESP = 141;
    /** The game's calls for the logged-in user; each reply is a u16 result (0 is success) and a text. */
    public static final int SUBMIT_ROLE_REQ = 150;
    public static final int SUBMIT_ROLE_RESP = 151;
    public static final int ANTI_ADDICTION_REQ = 152;
    public static final int ANTI_ADDICTION_RESP = 153;
    public static final int GIFT_CODE_REQ = 154;
    public static final int GIFT_CODE_RESP = 155;
}
