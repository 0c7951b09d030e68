/*
 * Keeps the current user's login session in static fields, so the whole process shares one copy
 * and callers use the class without creating it. Each setter stores its argument unchanged, null
 * included, and each getter returns it. reset() puts every field back to an empty string or zero.
 * The real-name flag holds REAL_NAME_FAIL or REAL_NAME_SUCCESS, which RealNameRegProtocol writes
 * after its request finishes.
 */
package com.netease.npsdk.usercenter.info;

public class UserInfo {
    /**
     * 未进行实名制
     */
    public static final int REAL_NAME_FAIL = 0;
    /**
     * 已完成实名制
     */
    public static final int REAL_NAME_SUCCESS = 1;

    private static String mSessionId = "";
    private static long mUserId = 0;
    private static String mUserName = "";
    private static String mExtend = "";
    private static String mPassWord = "";
    /**
     * Its unit is not fixed here: setExpireAt stores whatever number the caller passes, and reset
     * sets it back to 0.
     */
    private static long mExpireAt = 0;
    private static int mVerified = 0;       //实名制认证, 0未完成1完成
    private static long mLoginTime = 0;
    private static int loginType = 0;           // 登陆类型
    private static String mTicket = "";
    private static String mAccount = "";
    /**
     * Unlike the other strings this starts as null, so getAvatarUrl returns null until
     * setAvatarUrl or reset runs, and reset makes it an empty string.
     */
    private static String mAvatarUrl;       // 用户头像Url

    /**
     * After this call the fields match their start values, except mAvatarUrl, which becomes an
     * empty string instead of null.
     */
    public static void reset() {
        mSessionId = "";
        mUserId = 0;
        mUserName = "";
        mExtend = "";
        mPassWord = "";
        mExpireAt = 0;
        mVerified = 0;
        mLoginTime = 0;
        loginType = 0;
        mTicket = "";
        mAccount = "";
        mAvatarUrl = "";
    }

    /**
     * 设置登录类型
     */
    public static void setLoginType(int type) {
        loginType = type;
    }

    /**
     * 获取登录类型。
     */
    public static int getLoginType() {
        return loginType;
    }

    /**
     * 设置会话ID
     */
    public static void setSessionId(String sessionId) {
        // No null or empty check is made, so passing null makes getSessionId return null rather
        // than the empty-string default; the other string setters behave the same way.
        mSessionId = sessionId;
    }

    /**
     * 获取会话ID
     */
    public static String getSessionId() {
        return mSessionId;
    }

    /**
     * 设置用户ID
     */
    public static void setUserId(long userId) {
        mUserId = userId;
    }

    /**
     * 获取用户ID
     */
    public static long getUserId() {
        return mUserId;
    }

    /**
     * 设置用户名
     */
    public static void setUserName(String userName) {
        mUserName = userName;
    }

    /**
     * 获取用户名
     */
    public static String getUserName() {
        return mUserName;
    }

    /**
     * 设置密码
     */
    public static void setPassWord(String passwd) {
        mPassWord = passwd;
    }

    /**
     * 获取密码
     */
    public static String getPassWord() {
        return mPassWord;
    }

    /**
     * 设置扩展
     */
    public static void setExtend(String ext) {
        mExtend = ext;
    }

    /**
     * 获取扩展
     */
    public static String getExtend() {
        return mExtend;
    }

    /**
     * 设置实名制
     */
    public static void setVerified(int verify) {
        // Any int is stored; the value is not checked against REAL_NAME_FAIL and
        // REAL_NAME_SUCCESS.
        mVerified = verify;
    }

    /**
     * 获取实名制
     */
    public static int getVerified() {
        return mVerified;
    }

    /**
     * 设置过期
     */
    public static void setExpireAt(long expireAt) {
        mExpireAt = expireAt;
    }

    /**
     * 获取过期
     */
    public static long getExpireAt() {
        return mExpireAt;
    }

    /**
     * 设置登录时间
     */
    public static void setLoginTime(long loginTime) {
        mLoginTime = loginTime;
    }

    /**
     * 获取登录时间
     */
    public static long getLoginTime() {
        return mLoginTime;
    }

    /**
     * 设置登录票据
     */
    public static void setTicket(String ticket) {
        mTicket = ticket;
    }

    /**
     * 获取登录票据
     */
    public static String getTicket() {
        return mTicket;
    }

    /**
     * 设置登录名
     */
    public static void setAccount(String account) {
        mAccount = account;
    }

    /**
     * 获取登录名
     */
    public static String getAccount() {
        return mAccount;
    }

    /**
     * 设置头像链接地址
     */
    public static void setAvatarUrl(String url) {
        mAvatarUrl = url;
    }

    /**
     * 获取头像链接地址
     */
    public static String getAvatarUrl() {
        return mAvatarUrl;
    }
}
