package com.netease.npsdk.usercenter.chunk;

/** The LOGIN_REQ chunk of a name and password login (login type 3). */
public class LoginChunkBuilder extends BoltrendLoginChunkBuilder {
    public LoginChunkBuilder(String name, String pwd) {
        // The password is sent as the credential, with type 3 for email.
        super(name, pwd, 3);
    }
}
