/*
 * Wraps the caller's handler for openLoginView. On an OK or SHIFT result with a non-empty raw map,
 * it stores that map in ApiPlugin.loginOauthInfo, forwards an "af_type"="login" bundle through
 * setExtraBundle, and then passes the result on. An empty or null map turns into ERROR, and other
 * statuses go through unchanged.
 */
package com.dornero.android.joint.api;

import android.os.Bundle;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

import java.util.HashMap;

class OpenLoginViewHandler  implements PluginResultHandler {
    final ApiPlugin apiPlugin;
    final PluginResultHandler cb;

    OpenLoginViewHandler(ApiPlugin apiPlugin, PluginResultHandler cb) {
        this.apiPlugin = apiPlugin;
        this.cb = cb;
    }

    @Override
    public void onHandlePluginResult(PluginResult result) {
        PluginResult.Status status = result.getStatus();

        if (PluginResult.Status.OK.equals(status) || PluginResult.Status.SHIFT.equals(status)) {
            apiPlugin.loginOauthInfo = (HashMap<String, String>) result.getRawMessage();

            if (apiPlugin.loginOauthInfo == null || apiPlugin.loginOauthInfo.size() == 0) {
                cb.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR));
            } else {
                // Built and forwarded only for a successful login with data, and before cb runs,
                // so the bundle reaches setExtraBundle ahead of the caller's own handling.
                Bundle mBundle = new Bundle();
                mBundle.putString("af_type","login");
                apiPlugin.setExtraBundle(mBundle);
                cb.onHandlePluginResult(result);
            }
        } else {
            cb.onHandlePluginResult(result);
        }
    }
}
