/*
 * Wraps the caller's handler for showLoginView. An OK or SHIFT result's raw message replaces
 * ApiPlugin.loginOauthInfo, and the caller sees the result only if that map has entries, otherwise
 * a new ERROR. Other statuses pass through untouched.
 */
package com.dornero.android.joint.api;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

import java.util.HashMap;

class LoginViewHandler implements PluginResultHandler {
    final ApiPlugin apiPlugin;
    final PluginResultHandler cb;

    LoginViewHandler(ApiPlugin apiPlugin, PluginResultHandler cb) {
        this.apiPlugin = apiPlugin;
        this.cb = cb;
    }

    @Override
    public void onHandlePluginResult(PluginResult result) {
        PluginResult.Status status = result.getStatus();
        if (PluginResult.Status.OK.equals(status) || PluginResult.Status.SHIFT.equals(status)) {
            // Replaces the field even when the message is null or empty, before the check below.
            apiPlugin.loginOauthInfo = (HashMap<String, String>) result.getRawMessage();
            if (apiPlugin.loginOauthInfo == null || apiPlugin.loginOauthInfo.size() == 0) {
                cb.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR));
            } else {
                cb.onHandlePluginResult(result);
            }
        } else {
            cb.onHandlePluginResult(result);
        }
    }
}
