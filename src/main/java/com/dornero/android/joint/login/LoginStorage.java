/*
 * Persists login data in the private "user" SharedPreferences file. Token, secret and quick-login
 * password are stored encrypted with StringCipher; token and secret each have their own key, and
 * the quick password reuses the secret's key. Names, uid and login type are stored as plain
 * values. Every write opens an editor and commits it synchronously, and reads give null (or -1 for
 * the login type) when nothing was saved.
 */
package com.dornero.android.joint.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.s1.lib.utils.StringCipher;

public final class LoginStorage {

    /**
     * Both keys are set once in the static block below, and a value encrypted under one of them
     * must be decrypted under the same one.
     */
    private static final String TOKEN_CIPHER_KEY, SECRET_CIPHER_KEY;
    // 全局存储相关key
    static final String TOKEN_KEY = "tk";
    static final String SECRET_KEY = "se";
    static final String LAST_UID_KEY = "last_uid";
    static final String LAST_USERNAME_KEY = "last_uname";

    private static final String DEFAULT_USER_ID = "DefaultUserId";
    private static final String DEFAULT_USERNAME = "DefaultUsername";
    static final String LAST_LOGIN_TYPE_KEY = "last_login_type";
    static final String QUICKLY_LOGIN_NAME_KEY = "quickly_login_name";
    static final String IS_QUICK_KEY = "is_quick";
    static final String QUICK_PASSWORD_KEY = "quick_p";
    static {
        TOKEN_CIPHER_KEY = "TOKEN_CIPHER_KEY_PLACEHOLDER";
        SECRET_CIPHER_KEY = "SECRET_CIPHER_KEY_PLACEHOLDER";
    }
    private SharedPreferences preferences;

    public LoginStorage(Context context) {
        preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    private String readToken() {
        String cExt = preferences.getString(TOKEN_KEY, null);
        String ext = null;

        if (cExt != null) {
            try {
                // A stored token that fails to decrypt is swallowed, so the method returns null
                // just as when no token was saved.
                ext = new StringCipher(TOKEN_CIPHER_KEY).decrypt(cExt);
            } catch (Exception e) {
                //通过不了解密
            }
        }
        return ext;
    }

    private String readSecret() {
        String cExt = preferences.getString(SECRET_KEY, null);
        // Unlike readToken, a decrypt failure here is not caught and reaches the caller.
        return (cExt != null ? new StringCipher(SECRET_CIPHER_KEY).decrypt(cExt) : null);
    }

    private String readLastUsername() {
        return preferences.getString(LAST_USERNAME_KEY, null);
    }

    private String readLastUid() {
        return preferences.getString(LAST_UID_KEY, null);
    }

    public final void saveTokens(String token, String secret) {
        StringCipher tokenCipher = new StringCipher(TOKEN_CIPHER_KEY);
        StringCipher secretCipher = new StringCipher(SECRET_CIPHER_KEY);
        // Both values are encrypted before the editor is opened; commit then writes them together
        // and blocks until the file is written.
        String cToken = tokenCipher.encrypt(token);
        String cSecret = secretCipher.encrypt(secret);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(TOKEN_KEY, cToken);
        editor.putString(SECRET_KEY, cSecret);
        editor.commit();
    }

    public final void saveLastUser(String name, String uid) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(LAST_USERNAME_KEY, name);
        editor.putString(LAST_UID_KEY, uid);
        editor.commit();
    }

    public final void saveLastLoginType(int type) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(LAST_LOGIN_TYPE_KEY, type);
        editor.commit();
    }

    public final int getLastLoginType() {
        // -1 means no login type has been saved yet.
        return preferences.getInt(LAST_LOGIN_TYPE_KEY, -1);
    }

    private String readQuickPassword() {
        String cExt = null;
        // The password is read only while the is_quick flag is set; saveQuickLogin with quick
        // false removes all three entries.
        if (preferences.getBoolean(IS_QUICK_KEY, false)) {
            cExt = preferences.getString(QUICK_PASSWORD_KEY, null);
            cExt = new StringCipher(SECRET_CIPHER_KEY).decrypt(cExt);
        }
        return cExt;
    }

    private String readQuickLoginName() {
        String cExt = null;
        if (preferences.getBoolean(IS_QUICK_KEY, false)) {
            cExt = preferences.getString(QUICKLY_LOGIN_NAME_KEY, null);
        }
        return cExt;
    }

    private void saveQuickLogin(String name, boolean quick, String password) {
        SharedPreferences.Editor editor = preferences.edit();
        if (quick) {
            editor.putString(QUICKLY_LOGIN_NAME_KEY, name);
            editor.putBoolean(IS_QUICK_KEY, quick);
            // Encrypted with the secret's cipher key, so readQuickPassword decrypts it with that
            // same key.
            password = new StringCipher(SECRET_CIPHER_KEY).encrypt(password);
            editor.putString(QUICK_PASSWORD_KEY, password);
        } else {
            // Turning quick login off removes the name, flag and password in one commit, so no old
            // password stays readable.
            editor.remove(QUICKLY_LOGIN_NAME_KEY);
            editor.remove(IS_QUICK_KEY);
            editor.remove(QUICK_PASSWORD_KEY);
        }
        editor.commit();
    }

    private void saveQuickLoginName(String name) {
        SharedPreferences.Editor editor = preferences.edit();
        // Changes only the name; the quick flag and password keep their stored values.
        editor.putString(QUICKLY_LOGIN_NAME_KEY, name);
        editor.commit();
    }

}
