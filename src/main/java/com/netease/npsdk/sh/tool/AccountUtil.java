package com.netease.npsdk.sh.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.npsdk.sh.login.bean.User;
import com.netease.npsdk.usercenter.info.HistoryAccountsInfo;
import com.netease.npsdk.usercenter.info.UserInfo;

import java.util.Iterator;
import java.util.List;

/**
 * The accounts saved on the device: the guest's user id and session, the account that logged in
 * last with its login token ("userId,sessionId") and type, whether it is still logged in (then the
 * next login is an auto-login), and the history of accounts.
 */
public class AccountUtil {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("NPAccount", Context.MODE_PRIVATE);
    }

    public static String getGuestAccount(Context context) {
        return prefs(context).getString("guestAccount", "");
    }

    public static String getGuestPwd(Context context) {
        return prefs(context).getString("guestPwd", "");
    }

    public static void recordGuestAccount(Context context, String account, String pwd) {
        prefs(context).edit().putString("guestAccount", account).putString("guestPwd", pwd).apply();
    }

    public static void setAccount(Context context, String account) {
        prefs(context).edit().putString("account", account).apply();
    }

    public static void setLoginToken(Context context, String token) {
        prefs(context).edit().putString("loginToken", token).apply();
    }

    public static void setLoginFlag(Context context, boolean login) {
        prefs(context).edit().putBoolean("loginFlag", login).apply();
    }

    /** Saves the user in UserInfo as the last account; login says whether its session stays logged in. */
    public static void recordAccount(Context context, boolean login) {
        setAccount(context, UserInfo.getAccount());
        // An empty token fails readAccount's two-part test, so the next start does not auto-login.
        setLoginToken(context, login ? UserInfo.getUserId() + "," + UserInfo.getSessionId() : "");
        prefs(context).edit().putInt("loginType", UserInfo.getLoginType()).apply();
        setLoginFlag(context, login);
    }

    /**
     * Whether the last account is still logged in, so the next login is an auto-login; its saved
     * session is put back into UserInfo when UserInfo holds none (after the game started again).
     */
    public static boolean readAccount(Context context) {
        SharedPreferences prefs = prefs(context);
        // An empty token splits into one part, and "12,abc" into two, so only a stored
        // "userId,sessionId" passes.
        String[] token = prefs.getString("loginToken", "").split(",");
        if (!prefs.getBoolean("loginFlag", false) || token.length != 2) {
            return false;
        }
        // User id 0 counts as no user held; a session already in UserInfo is never overwritten.
        if (UserInfo.getUserId() == 0) {
            // A first part that is not a number makes parseLong throw.
            UserInfo.setUserId(Long.parseLong(token[0]));
            UserInfo.setSessionId(token[1]);
            UserInfo.setAccount(prefs.getString("account", ""));
            UserInfo.setLoginType(prefs.getInt("loginType", 0));
        }
        return true;
    }

    /** Puts the user in UserInfo first in the history of accounts and saves the history. */
    public static void updateHistoryAccount(Context context, List<User> accountList) {
        // An empty list is filled from storage first, so saving does not replace the stored
        // history with this one account.
        if (accountList.isEmpty()) {
            accountList.addAll(HistoryAccountsInfo.getHistoryAccount(context));
        }
        // Removing first keeps each account once and moves an account that logs in again to the
        // front.
        remove(accountList, UserInfo.getAccount());
        accountList.add(0, new User(UserInfo.getAccount(), UserInfo.getUserId(), UserInfo.getLoginType()));
        HistoryAccountsInfo.setHistoryAccount(context);
    }

    /** Takes the account out of the history of accounts and saves the history. */
    public static void deleteAccount(Context context, List<User> accountList, String account) {
        remove(accountList, account);
        HistoryAccountsInfo.setHistoryAccount(context);
    }

    private static void remove(List<User> accountList, String account) {
        // The iterator's remove is used because removing inside a for-each throws
        // ConcurrentModificationException. Every match goes.
        for (Iterator<User> it = accountList.iterator(); it.hasNext(); ) {
            if (it.next().getAccount().equals(account)) {
                it.remove();
            }
        }
    }
}
