package com.dornero.android.user.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dornero.android.user.bean.LedouAccounts;
import com.s1.lib.internal.SkynetCache;
import com.s1.lib.utils.StringCipher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The own accounts used on this device, the last one logged in first, kept across starts in the
 * preferences "skynet_accounts". The login dialog lists them, the auto-login question and the
 * settings change them. The store is one: the Context forms read the same list.
 */
public class AccountManager {
    private static AccountManager instance;
    private final StringCipher cipher = new StringCipher("skynet_accounts");
    private final SharedPreferences prefs;
    private final List<LedouAccounts> accounts = new ArrayList<LedouAccounts>();

    private AccountManager(Context context) {
        prefs = context.getSharedPreferences("skynet_accounts", Context.MODE_PRIVATE);
        try {
            JSONArray saved = new JSONArray(prefs.getString("accounts", "[]"));
            for (int i = 0; i < saved.length(); i++) {
                JSONObject entry = saved.getJSONObject(i);
                LedouAccounts account = new LedouAccounts();
                account.username = entry.getString("username");
                account.password = entry.optString("password", null);
                account.token = entry.optString("token", null);
                account.openid = entry.optString("openid", null);
                account.autoLogin = entry.optBoolean("autoLogin");
                accounts.add(account);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager(SkynetCache.get().getApplicationContext());
        }
        return instance;
    }

    /** The list itself: the drop list shows it and deletes from it. */
    public List<LedouAccounts> getAccounts() {
        return accounts;
    }

    /** A copy, the last account logged in first. */
    public List<LedouAccounts> getSavedAccounts(Context context) {
        return new ArrayList<LedouAccounts>(accounts);
    }

    public LedouAccounts getAccount(Context context, String username) {
        for (LedouAccounts account : accounts) {
            if (account.username.equals(username)) {
                return account;
            }
        }
        return null;
    }

    /** The account of that platform token, or null. */
    public LedouAccounts findAccount(String token) {
        for (LedouAccounts account : accounts) {
            if (token != null && token.equals(account.token)) {
                return account;
            }
        }
        return null;
    }

    public LedouAccounts findPrivateAccount(Context context, String token) {
        return findAccount(token);
    }

    /** Keeps the account (a new one goes first) and writes the list. */
    public void saveAccount(LedouAccounts account) {
        if (!accounts.contains(account)) {
            accounts.add(0, account);
        }
        save();
    }

    /** After a login: the account with its new password, token and openid goes first. */
    public LedouAccounts saveLogin(String username, String password, String token, String openid) {
        LedouAccounts account = getAccount(null, username);
        if (account == null) {
            account = new LedouAccounts();
            account.username = username;
        }
        accounts.remove(account);
        account.password = cipher.encrypt(password);
        account.token = token;
        account.openid = openid;
        saveAccount(account);
        return account;
    }

    /** The account's password in clear, or null. */
    public String getPassword(LedouAccounts account) {
        return account.password == null ? null : cipher.decrypt(account.password);
    }

    public void removeAccount(LedouAccounts account) {
        accounts.remove(account);
        save();
    }

    private void save() {
        JSONArray list = new JSONArray();
        try {
            for (LedouAccounts account : accounts) {
                list.put(new JSONObject().put("username", account.username).put("password", account.password)
                        .put("token", account.token).put("openid", account.openid).put("autoLogin", account.autoLogin));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        prefs.edit().putString("accounts", list.toString()).commit();
    }
}
