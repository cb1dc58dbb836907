/*
 * Decides how a login goes on after the channel's login view reports. OK and SHIFT results either
 * carry a full "ledou" account, which is cached and reported at once, or SNS credentials, which
 * are exchanged for tokens. Tokens already stored for the SNS id are tried first through
 * LoginTask. Otherwise, or when that attempt fails, requestIdsOauth fetches new ones. WAIT, ERROR
 * and any other status clear "isLogin" and post LoginErrorNotifier with codes 3, 5 and 1.
 */
package com.dornero.android.joint.login;

import android.os.Bundle;
import android.util.Log;

import com.talvetro.tool.adtrack.AdsTrackManager;
import com.s1.lib.internal.ServerRequest;
import com.s1.lib.internal.SkynetCache;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.dornero.android.joint.JointManager;
import com.dornero.android.joint.api.ApiPlugin;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared handler for the channel's login, account-switch and open-login views. It reads
 * LoginManager's fields when the callback fires, so the latest caller's state is used.
 */
class LoginViewResultHandler implements PluginResultHandler {

    final LoginManager loginManager;

    LoginViewResultHandler(LoginManager manager) {
        super();
        loginManager = manager;
    }

    public void onHandlePluginResult(PluginResult pluginresult) {
        Log.d("LoginChoose", "LoginPrh->res.getStatus():"
                + pluginresult.getStatus());
        // Stored before branching so LoginSuccessCallback can later tell an account switch from a
        // plain login.
        loginManager.status = pluginresult.getStatus().ordinal();
        
        if (pluginresult.getStatus() == PluginResult.Status.OK
                || pluginresult.getStatus() == PluginResult.Status.SHIFT) {
            // For OK and SHIFT, the raw message is expected to be a HashMap.
            HashMap map = (HashMap) pluginresult.getRawMessage();
            Log.d("LoginChoose", map.toString());

            if (map.containsKey("loginType")
                    && "ledou".equals(map.get("loginType"))) {
                Log.d("LoginChoose", (String) map.get("account"));
                try {
                    JSONObject jsonObject = new JSONObject(
                            (String) map.get("account"));
                    // A missing player or game field throws JSONException. That skips tracking and
                    // the pay retry, but the account is still cached and success is posted below.
                    String is_new_player = jsonObject.getJSONObject("player")
                            .getString("is_new_player");
                    String idString = jsonObject.getJSONObject("player")
                            .getString("id");
                    String gameidString = jsonObject.getJSONObject("game")
                            .getString("id");
                    Log.d("LoginChoose", is_new_player);

                    // Boolean.valueOf is true only for "true" in any case: "True" counts as a
                    // registration, while "1" or "yes" do not.
                    if (Boolean.valueOf(is_new_player) == true) {
                        Log.d("LoginChoose", "注册用户");
                        Bundle bundle = new Bundle();
                        bundle.putString("af_type", "registration");
                        AdsTrackManager.getInstance().requestUrlForRegist(
                                loginManager.activity,
                                SkynetCache.get().getConsumerKey(),
                                gameidString, idString,
                                SkynetCache.get().getSdkVersion(),
                                SkynetCache.get().getChannelId());
                        // The same registration bundle is handed to the extra-bundle setter and
                        // the Facebook event call.
                        ApiPlugin.getInstace().setExtraBundle(bundle);
                        ApiPlugin.getInstace().FacebookAppEvent(bundle);
                    }
                    Log.d("LoginChoose", "playerid = " + idString);
                    Bundle bundle = new Bundle();
                    bundle.putString("playerId", idString);
                    // Runs for every "ledou" login, new or returning, and passes the player id to
                    // the pay-order retry.
                    LoginManager.retryGooglePayOrder(loginManager.activity, bundle);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The raw account string is cached. The notifier receives the whole channel map
                // but copies only four keys from it.
                loginManager.accountCache.setAccount((String) map.get("account"));
                SkynetCache.get().put("isLogin", true);
                JointManager.getInstance().post(new LoginSuccessNotifier(loginManager, map));

            } else {
            	// The dialog stays up during the token exchange; LoginSuccessCallback or an error
            	// notifier dismisses it.
            	loginManager.loadingDialog.showLoading();
                String s1 = pluginresult.getMessage();
                // The message is stored as SNS login info and read back as a map to get the SNS id
                // used as the token-store key.
                ApiPlugin.getInstace().setSnsLoginInfo(s1);
                Map map1 = ApiPlugin.getInstace().getSnsLoginInfo();
                Map map2 = null;
                if (map1 != null && map1.containsKey("id")) {
                    map2 = SnsTokenStore.getInstance(loginManager.activity)
                            .getTokens((String) map1.get("id"));
                }
                // Tokens saved for this SNS id by an earlier LoginOauthCallback are reused before
                // contacting the OAuth service.
                if (map2 != null) {
                    String s2 = (String) map2.get("token");
                    String s3 = (String) map2.get("secret");
                    loginManager.accountCache.saveTokens(s2, s3);
                    loginManager.accountCache.setLastLoginType(loginManager.loginType);
                    SkynetCache.get().put("isLogin", true);

                    // If the stored-token login fails, TokenLoginFallbackHandler retries with
                    // requestIdsOauth using the original message s1.
                    LoginSuccessCallback loginsuccesscallback = new LoginSuccessCallback(
                            loginManager, new TokenLoginFallbackHandler(LoginViewResultHandler.this,s1));
                    ServerRequest.getExecutor().execute(
                            new LoginTask(loginManager.accountCache, true, false,
                                    loginsuccesscallback, loginManager.extraInfo));
                } else {
                    // No stored tokens: request new ones; LoginOauthCallback saves them under the
                    // SNS id for the next login.
                    ApiPlugin.getInstace().requestIdsOauth(s1,
                    		new LoginOauthCallback(loginManager));
                }
            }

        } else if (pluginresult.getStatus() == PluginResult.Status.WAIT) {
            SkynetCache.get().put("isLogin", false);

            JointManager.getInstance().post(new LoginErrorNotifier(loginManager, 3));

        } else if (pluginresult.getStatus() == PluginResult.Status.ERROR) {

            JointManager.getInstance().post(new LoginErrorNotifier(loginManager, 5));
            SkynetCache.get().put("isLogin", false);

        } else {

            // Any remaining status ends the login with code 1.
            JointManager.getInstance().post(new LoginErrorNotifier(loginManager, 1));
            SkynetCache.get().put("isLogin", false);

        }
    }
}
