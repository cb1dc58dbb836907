/*
 * Finishes a login once LoginTask delivers the SocialLoginId. onSuccess builds the JSON for the
 * caller with extra_info, game_id, open_id and session_id, and picks SHIFT or OK from the status
 * LoginViewResultHandler stored. It then records the player in loginParams with dlog logout and
 * login reports and publishes the ids to SkynetCache. Next it notifies OnLoginListener plugins on
 * the main thread, and last it dismisses the dialog and delivers the result to
 * LoginManager.resultHandler. onFail instead reports to the handler given to the constructor.
 */
package com.dornero.android.joint.login;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.s1.google.gson.JsonObject;
import com.s1.lib.internal.ResponseCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.internal.SkynetCache;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.interfaces.OnLoginListener;
import com.s1.lib.plugin.interfaces.PluginInterface;
import com.s1.lib.utils.StoreUtils;
import com.dornero.android.joint.bean.SocialLoginId;

final class LoginSuccessCallback implements ResponseCallback {

    final LoginManager loginManager;

    final PluginResultHandler resultHandler;

    LoginSuccessCallback(LoginManager manager, PluginResultHandler pluginresulthandler) {
        super();
        loginManager = manager;
        resultHandler = pluginresulthandler;

    }
    
    //登录成功
    public final void onSuccess(Object obj) {
        JsonObject jsonobject = null;

    	PluginResult pluginresult = null;
        // The cast relies on LoginTask delivering a SocialLoginId as the success object.
        SocialLoginId sociallongid = (SocialLoginId) obj;
        jsonobject = new JsonObject();//包含 open_id, session_id,game_id,extra_info的JSON.
        
        // A null extraInfo is written as "", so the extra_info key is always present.
        if (loginManager.extraInfo == null) {
            jsonobject.addProperty("extra_info", "");
        } else {
            jsonobject.addProperty("extra_info", loginManager.extraInfo);
        }
        // Game and player ids are read from the account cache, so it must already hold an account
        // with both records.
        jsonobject.addProperty("game_id", loginManager.accountCache.getAccount().game.id);
        jsonobject.addProperty("open_id", sociallongid.openid);
        jsonobject.addProperty("session_id", sociallongid.sessionid);
	
        // Only a stored SHIFT ordinal, from an account switch, yields SHIFT; OK and every other
        // stored status yield OK.
        if (loginManager.status == PluginResult.Status.SHIFT.ordinal()) {
            pluginresult = new PluginResult(
                    PluginResult.Status.SHIFT, jsonobject);
        } else {
            pluginresult = new PluginResult(
                    PluginResult.Status.OK, jsonobject);

        }
        String playerId = loginManager.accountCache.getAccount().player.id;
		String open_id = sociallongid.openid;
		String gameId = loginManager.accountCache.getAccount().game.id;

        // Same steps as LoginManager.onPlayerLogin; keep the two in step.
        String oldPlayerId = (String) loginManager.loginParams.get("player_id");
        if (!TextUtils.isEmpty(oldPlayerId) && !oldPlayerId.equals(playerId)) {
            String old_open_id = (String) loginManager.loginParams.get(LoginManager.OPEN_ID);
            String old_game_id = (String) loginManager.loginParams.get("game_id");
            PluginManager.getDefault(null).findPlugin("dlog").invoke("PlayerLogout",
                    new Class[] { String.class, String.class, String.class }, new Object[] { oldPlayerId, old_open_id,
                            old_game_id });
        }

        loginManager.loginParams.clear();
        loginManager.loginParams.put("player_id", playerId);
        loginManager.loginParams.put(LoginManager.OPEN_ID, open_id);
        loginManager.loginParams.put("game_id", gameId);
        StoreUtils.remove("sdk_manager_talvetro_joint_game_id");
        StoreUtils.put("sdk_manager_talvetro_joint_game_id", gameId);
        PluginManager.getDefault(null).findPlugin("dlog").invoke("PlayerLogin",
                new Class[] { String.class, String.class, String.class }, new Object[] { playerId, open_id,
                        gameId });
        // These cache keys are overwritten on every successful login.
        SkynetCache.get().put("userid",
        		loginManager.accountCache.getAccount().player.id);
        SkynetCache.get().put("gameid",
        		loginManager.accountCache.getAccount().game.id);
        SkynetCache.get().put("openid", sociallongid.openid);
        // nickname is written only when absent, so a nickname already in the cache is kept across
        // account switches.
        if (SkynetCache.get().get("nickname") == null) 
        	SkynetCache.get().put("nickname", loginManager.accountCache.getAccount().player.nickname);
        for (PluginInterface listener : PluginManager.getDefault(null).findAllPlugins(OnLoginListener.class)) {
            if (listener instanceof OnLoginListener) {
            	new Handler(Looper.getMainLooper()).post(new LoginListenerNotifier(loginManager, listener));
            }
        }

        // The dialog is dismissed before the caller's handler sees the result.
        if (loginManager.loadingDialog != null) {
            loginManager.loadingDialog.dismissLoading();
        }
        if (loginManager.resultHandler != null)
            loginManager.resultHandler.onHandlePluginResult(pluginresult);
        }
	
    //登录失败
    public final void onFail(ServerError servererror) {
        Log.e("LoginChoose", (new StringBuilder("login:")).append(
                servererror).toString());

        // This handler is the constructor's one (OauthLoginErrorHandler or
        // TokenLoginFallbackHandler), not the caller's. Both act only on ERROR, which is what this
        // sends.
        resultHandler.onHandlePluginResult(new PluginResult(
                PluginResult.Status.ERROR, servererror));

    }
}
