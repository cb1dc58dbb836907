/*
 * Keeps the current account and the session tokens for the login flow. Tokens go both to
 * LoginStorage on disk and to the shared SkynetCache, while the login flag lives only in
 * SkynetCache. fetchAccount runs a LoginTask on the request executor, and that task fills the
 * account field and the storage before it asks the server for the social login id.
 */
package com.dornero.android.joint.login;

import android.content.Context;
import android.text.TextUtils;

import com.s1.google.gson.Gson;
import com.s1.lib.internal.ResponseCallback;
import com.s1.lib.internal.ServerRequest;
import com.s1.lib.internal.SkynetCache;
import com.dornero.android.joint.bean.Account;
import com.dornero.android.joint.bean.SocialLoginId;

import java.util.HashMap;
import java.util.Map;

public final class LoginCache {

    Account account;
    LoginStorage storage;

    LoginCache(Context context) {
        storage = new LoginStorage(context);
    }

    /**
     * Returns at once. The answer reaches callback from the background task, which sets the
     * account field on success.
     */
    public final void fetchAccount(boolean init, boolean allowRetry, String extraInfo, ResponseCallback callback) {
        ServerRequest.getExecutor().execute(new LoginTask(this, true, false, callback, extraInfo));
    }

    public final void saveTokens(String access_token, String token_secret) {
        storage.saveTokens(access_token, token_secret);
        SkynetCache skynetCache = SkynetCache.get();
        skynetCache.put("access_token", access_token);
        skynetCache.put("token_secret", token_secret);
        skynetCache.put("is_token_ready", true);
        skynetCache.commit();
    }

    public static void setLoggedIn(boolean b) {
        SkynetCache.get().put("isLogin", b);
    }

    public static boolean isLoggedIn() {
        // Boolean.TRUE.equals gives false when the flag was never put, so a missing entry reads as
        // logged out instead of failing on null.
        return Boolean.TRUE.equals(SkynetCache.get().get("isLogin"));
    }

    public final int getLastLoginType() {
        return storage.getLastLoginType();
    }

    public final void setLastLoginType(int type) {
        storage.saveLastLoginType(type);
    }

    final Account getAccount() {
        return account;
    }

    public final void setAccount(String accountJson) {
        // Replaces the cached account, and a null or empty JSON string leaves it null.
        account = new Gson().fromJson(accountJson, Account.class);
    }

    /**
     * @param playerId cp 玩家id
     * @param extraInfo 透传额外信息
     * @param callback 回调
     */
    public static void requestSocialLoginId(String playerId, String extraInfo, ResponseCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("player_id", playerId);
        // extraInfo is sent only when it is non-empty. The answer is parsed as SocialLoginId and
        // passed to callback.
        if (!TextUtils.isEmpty(extraInfo)) {
            params.put("extraInfo", extraInfo);
        }
        ServerRequest.request("POST", "account/openid_sessionid", params,
                4353, SocialLoginId.class, callback);
    }
}
