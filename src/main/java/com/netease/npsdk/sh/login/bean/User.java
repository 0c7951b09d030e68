/*
 * An immutable saved account whose three values are fixed by the constructor; AccountUtil matches
 * history entries by account name alone.
 */
package com.netease.npsdk.sh.login.bean;

import java.io.Serializable;

/** One account in the saved-account history (NPUserCenter.accountList). */
public class User implements Serializable {
    private final String account;
    private final long userId;
    private final int loginType;

    public User(String account, long userId, int loginType) {
        this.account = account;
        this.userId = userId;
        this.loginType = loginType;
    }

    public String getAccount() {
        return account;
    }

    public long getUserId() {
        return userId;
    }

    public int getLoginType() {
        return loginType;
    }
}
