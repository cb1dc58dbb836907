/*
 * Error handler for a login tried with tokens already stored for an SNS id. On ERROR it falls back
 * to a fresh requestIdsOauth with the original SNS message, whose LoginOauthCallback then saves
 * new tokens. Other statuses are ignored.
 */
package com.dornero.android.joint.login;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.dornero.android.joint.api.ApiPlugin;

class TokenLoginFallbackHandler implements PluginResultHandler {

    final LoginViewResultHandler outer;

    private final String snsMessage;

    TokenLoginFallbackHandler(LoginViewResultHandler viewHandler, String snsMessage) {
        super();
        outer = viewHandler;
        this.snsMessage = snsMessage;
    }

    public void onHandlePluginResult(PluginResult pluginresult2) {
        if (pluginresult2.getStatus() == PluginResult.Status.ERROR) {
            ApiPlugin.getInstace().requestIdsOauth(snsMessage,
                    new LoginOauthCallback(outer.loginManager));
            return;
        } else {
            return;
        }
   
    }
}
