package com.netease.npsdk.sh.login.bean;

/** One pay type of the login config: its code, name, icon and settings, as a login type has them. */
public class PayType extends LoginType {
}
