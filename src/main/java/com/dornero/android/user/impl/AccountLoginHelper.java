package com.dornero.android.user.impl;

import android.widget.TextView;

import com.dornero.android.joint.bean.SocialLoginId;
import com.dornero.android.joint.login.LoginCache;
import com.dornero.android.user.impl.login.LoginActionListener;
import com.dornero.android.user.ui.AutoLoginAskDialog;
import com.dornero.android.user.util.AccountManager;
import com.s1.lib.internal.ResponseCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.internal.ServerRequest;
import com.s1.lib.internal.SkynetCache;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The requests behind the login dialog (login, registration by account or by phone, the SMS code)
 * and what follows a granted login: the platform tokens kept for the signed requests, the account
 * (account/basic_info) with its openid and session (account/openid_sessionid), the account saved
 * on the device, the dialog closed, then the auto-login question, which hands the login core its
 * result: loginType "ledou", the account JSON, game_id, open_id, session_id, extra_info.
 */
public final class AccountLoginHelper {
    private final UserPlugin plugin;
    private final LoginActionListener actions;
    private LoginPage dialog;
    /** Told of the login's end instead of the login's handler (AutoLoginDialog's): OK, or ERROR with the message. */
    private PluginResultHandler resultHandler;

    private AccountLoginHelper(UserPlugin plugin) {
        this.plugin = plugin;
        actions = new LoginActionListener(this);
    }

    public static AccountLoginHelper getInstance(UserPlugin plugin) {
        if (plugin.accountLoginHelper == null) {
            plugin.accountLoginHelper = new AccountLoginHelper(plugin);
        }
        return plugin.accountLoginHelper;
    }

    /** The listener of the dialog's registration and forgot-password buttons. */
    public LoginActionListener getLoginActionListener() {
        return actions;
    }

    public void setDialog(LoginPage dialog) {
        this.dialog = dialog;
    }

    public LoginPage getDialog() {
        return dialog;
    }

    /** The text of the page's field with that id. */
    public static String text(LoginPage page, int id) {
        return ((TextView) page.getContentView().findViewById(id)).getText().toString();
    }

    /** The key of the message for a password that can't be used, or null. */
    public static String checkPassword(String password) {
        if (password.length() == 0) {
            return "chat_login_failed_password_empty";
        } else if (password.length() < 6 || password.length() > 20) {
            return "chat_register_password_invalid_1";
        } else if (!password.matches("[a-zA-Z0-9_]{6,20}")) {
            return "chat_register_password_invalid_2";
        }
        return null;
    }

    public void login(String account, String password) {
        login(account, password, null);
    }

    /** A login whose end goes to handler (null: the login's handler). */
    public void login(String account, String password, PluginResultHandler handler) {
        grant("accounts/login", params("name", account, "password", password), account, password, handler);
    }

    void register(String account, String password) {
        grant("accounts/register", params("name", account, "password", password), account, password, null);
    }

    public void registerByPhone(String phone, String code, String password) {
        grant("accounts/registerByPhone", params("phone", phone, "code", code, "password", password), phone, password, null);
    }

    /** Asks the server to send a registration code to the phone; sent runs when it did. */
    public void getCode(String phone, final Runnable sent) {
        ServerRequest.request("GET", "accounts/getCode", params("phone", phone, "type", "register"), 256, null, new Step() {
            @Override
            public void onSuccess(Object body) {
                sent.run();
            }
        });
    }

    private static HashMap<String, String> params(String... pairs) {
        HashMap<String, String> params = new HashMap<String, String>();
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        return params;
    }

    private void grant(String path, HashMap<String, String> params, final String account, final String password,
            PluginResultHandler handler) {
        resultHandler = handler;
        ServerRequest.request("POST", path, params, 4352, null, new Step() {
            @Override
            void next(JSONObject tokens) throws JSONException {
                SkynetCache cache = SkynetCache.get();
                cache.put("access_token", tokens.getString("token_key"));
                cache.put("token_secret", tokens.getString("token_secret"));
                cache.commit();
                fetchAccount(account, password);
            }
        });
    }

    private void fetchAccount(final String name, final String password) {
        ServerRequest.request("GET", "account/basic_info", null, 257, null, new Step() {
            @Override
            void next(final JSONObject account) throws JSONException {
                LoginCache.requestSocialLoginId(account.getJSONObject("player").getString("id"), plugin.extraInfo,
                        new Step() {
                            @Override
                            public void onSuccess(Object ids) {
                                try {
                                    finish(name, password, account, (SocialLoginId) ids);
                                } catch (JSONException e) {
                                    onFail(new ServerError(-1, e.toString()));
                                }
                            }
                        });
            }
        });
    }

    private void finish(String name, String password, JSONObject account, SocialLoginId ids) throws JSONException {
        String token = SkynetCache.get().getAccessToken();
        AccountManager.getInstance().saveLogin(name, password, token, ids.openid);
        plugin.getUserHelper().loginType = UserPlugin.ACCOUNT_LOGIN_TYPE;
        // The ids the SDK reads after any login (float, pay, dlog), as the SNS logins keep them.
        SkynetCache.get().put("userid", account.getJSONObject("player").getString("id"));
        SkynetCache.get().put("gameid", account.getJSONObject("game").getString("id"));
        SkynetCache.get().put("openid", ids.openid);
        plugin.extendValues.put("NICK_NAME", account.getJSONObject("player").optString("nickname", name));
        plugin.extendValues.put("LAST_LOGIN_NICK_NAME", plugin.extendValues.get("NICK_NAME"));
        HashMap<String, String> result = new HashMap<String, String>();
        result.put("loginType", "ledou");
        result.put("account", account.toString());
        result.put("game_id", account.getJSONObject("game").getString("id"));
        result.put("open_id", ids.openid);
        result.put("session_id", ids.sessionid);
        result.put("extra_info", plugin.extraInfo);
        dialog.dismiss();
        new AutoLoginAskDialog(plugin.activity, resultHandler != null ? resultHandler : plugin.loginHandler,
                new PluginResult(PluginResult.Status.OK, result)).show();
    }

    /** A step of the login: the server's "result" goes to next, a failure is shown as a toast (and told to resultHandler). */
    private abstract class Step implements ResponseCallback {
        void next(JSONObject result) throws JSONException {
        }

        @Override
        public void onSuccess(Object body) {
            try {
                next(new JSONObject((String) body).getJSONObject("result"));
            } catch (JSONException e) {
                onFail(new ServerError(-1, e.toString()));
            }
        }

        @Override
        public void onFail(ServerError error) {
            plugin.makeToast(error.toString());
            if (resultHandler != null) {
                resultHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, error.toString()));
            }
        }
    }
}
