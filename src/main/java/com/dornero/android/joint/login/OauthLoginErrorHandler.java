/*
 * Error handler for the LoginTask started after a fresh OAuth token exchange. Only ERROR results
 * are acted on. It dismisses the loading dialog, shows the server's error detail as a toast, posts
 * LoginErrorNotifier with state 5 and clears "isLogin". Any other status is ignored.
 */
package com.dornero.android.joint.login;

import android.util.Log;

import com.s1.lib.internal.ServerError;
import com.s1.lib.internal.SkynetCache;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.dornero.android.joint.JointManager;

class OauthLoginErrorHandler implements PluginResultHandler {

    final LoginOauthCallback outer;

    OauthLoginErrorHandler(LoginOauthCallback loginoauthcallback) {
        super();
        outer = loginoauthcallback;
    }

    public void onHandlePluginResult(PluginResult pluginresult) {
        if (pluginresult.getStatus() == PluginResult.Status.ERROR) {

            if (outer.loginManager.loadingDialog != null) {
            	outer.loginManager.loadingDialog.dismissLoading();
            }
            // LoginSuccessCallback.onFail puts a ServerError in the raw message, which this cast
            // relies on.
            ServerError servererror = (ServerError) pluginresult
                    .getRawMessage();
            JointManager.getInstance().makeToast(
                    servererror.err_detail);

            JointManager.getInstance().post(new LoginErrorNotifier(outer.loginManager, 5));
            SkynetCache.get().put("isLogin", false);
            Log.e("LoginChoose",
                    (new StringBuilder("requestIdsOauth->login->onHandlePluginResult:"))
                            .append(servererror).toString());
        }
        return;
    }
}
