package com.dornero.android.joint.login;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.dornero.android.joint.api.ApiPlugin;

class LoginChoose$1$1 implements PluginResultHandler {

    final LoginChoose$1 outer;

    private final String my$message;

    LoginChoose$1$1(LoginChoose$1 loginchoose1, String s) {
        super();
        outer = loginchoose1;
        my$message = s;
    }

    public void onHandlePluginResult(PluginResult pluginresult2) {
        // Only a failed login with cached tokens lands here. It falls back to a fresh oauth
        // request with the same SNS message; other statuses are ignored.
        if (pluginresult2.getStatus() == PluginResult.Status.ERROR) {
            ApiPlugin.getInstace().requestIdsOauth(my$message,
                    new LoginOauthCallback(outer.loginManager));
            return;
        } else {
            return;
        }
   
    }
}
