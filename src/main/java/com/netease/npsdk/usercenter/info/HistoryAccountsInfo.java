/*
 * Keeps the device's login history as one JSON array string in the HistoryAccounts preferences:
 * setHistoryAccount writes the whole of NPUserCenter.accountList over it, and getHistoryAccount
 * rebuilds User objects from it.
 */
package com.netease.npsdk.usercenter.info;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.npsdk.sh.login.bean.User;
import com.netease.npsdk.usercenter.NPUserCenter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The history of accounts that logged in on the device (NPUserCenter.accountList), saved as JSON. */
public class HistoryAccountsInfo {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("HistoryAccounts", Context.MODE_PRIVATE);
    }

    /** Saves NPUserCenter.accountList. */
    public static void setHistoryAccount(Context context) {
        JSONArray accounts = new JSONArray();
        try {
            for (User user : NPUserCenter.instance().accountList) {
                // Only account, userId and loginType are kept for each user.
                accounts.put(new JSONObject().put("account", user.getAccount())
                        .put("userId", user.getUserId()).put("loginType", user.getLoginType()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // apply writes to disk in the background, but the preferences' in-memory copy changes at
        // once, so a read right after sees the new list.
        prefs(context).edit().putString("accounts", accounts.toString()).apply();
    }

    public static List<User> getHistoryAccount(Context context) {
        List<User> users = new ArrayList<>();
        JSONArray accounts;
        try {
            // Before the first save the default "[]" gives an empty list.
            accounts = new JSONArray(prefs(context).getString("accounts", "[]"));
        } catch (JSONException e) {
            // Stored text that is not a JSON array also gives an empty list.
            return users;
        }
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject user = accounts.optJSONObject(i);
            // Missing fields fall back to "", 0 and 0.
            users.add(new User(user.optString("account"), user.optLong("userId"), user.optInt("loginType")));
        }
        return users;
    }
}
