/*
 * Receives the server's OAuth token response for a third-party login and continues the login with
 * those tokens. On success it parses the token pair, caches the raw response, and stores the
 * tokens both per SNS id and in the account cache. It then marks the user logged in and runs a
 * LoginTask whose result goes to LoginSuccessCallback. A parse failure or a server failure posts
 * LoginErrorNotifier with state 5.
 */
package com.dornero.android.joint.login;

import android.util.Log;

import com.s1.lib.internal.ResponseCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.internal.ServerRequest;
import com.s1.lib.internal.SkynetCache;
import com.dornero.android.joint.JointManager;
import com.dornero.android.joint.api.ApiPlugin;

import java.util.Map;

import org.json.JSONObject;

final class LoginOauthCallback implements ResponseCallback {

    final LoginManager loginManager;

    LoginOauthCallback(LoginManager manager) {
        super();
        loginManager = manager;

    }

    public final void onSuccess(Object obj) {
    	
        try {
        	Log.d("LoginChoose", "requestIdsOauth()-> onSuccess()....");
            // The response must contain a "result" object with "token_key" and "token_secret"; a
            // missing key throws JSONException, which ends the login with state 5.
            JSONObject jsonobject = new JSONObject(obj.toString());
            JSONObject jsonobject1 = jsonobject.getJSONObject("result");
            String s = jsonobject1.getString("token_key");
            String s1 = jsonobject1.getString("token_secret");
            
            SkynetCache.get().put("ledoucall", obj);
            
            Map map = ApiPlugin.getInstace().getSnsLoginInfo();
            // Cached only when the SNS info has an id; LoginViewResultHandler looks the tokens up by that
            // same id.
            if (map != null && map.containsKey("id")) {
                SnsTokenStore.getInstance(loginManager.activity).saveTokens((String) map.get("id"), s, s1);
            }
            
            loginManager.accountCache.saveTokens(s, s1);
            // loginType is whatever openLogin set (1, 7 or -1) or the default 5.
            loginManager.accountCache.setLastLoginType(loginManager.loginType);
            SkynetCache.get().put("isLogin", true);
            // A failing LoginTask reports to OauthLoginErrorHandler, which shows the server error
            // and ends the login with state 5.
            LoginSuccessCallback loginsuccesscallback = new LoginSuccessCallback(
                    loginManager, new OauthLoginErrorHandler(LoginOauthCallback.this));

            ServerRequest.getExecutor().execute(
                    new LoginTask(loginManager.accountCache, true, false, loginsuccesscallback,
                            loginManager.extraInfo));
            
        } catch (Exception exception) {
            Log.e("LoginChoose", "parse response json happen exception.",
                    exception);

            JointManager.getInstance().post(new LoginErrorNotifier(loginManager, 5));

        }
    }
    
    public final void onFail(ServerError servererror) {
    	
        Log.e("LoginChoose", (new StringBuilder("requestIdsOauth->login:"))
                .append(servererror).toString());

        // Server failures end the login with the same state code as parse failures.
        JointManager.getInstance().post(new LoginErrorNotifier(loginManager, 5));

        return;
    }
    
}
