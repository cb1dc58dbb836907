/*
 * Wraps the caller's handler for changeAccount. A SHIFT result's raw message becomes
 * ApiPlugin.loginOauthInfo, and the result is passed on only when that map has entries; otherwise
 * the caller gets a new ERROR result. Every other status reaches the caller unchanged.
 */
package com.dornero.android.joint.api;

import android.util.Log;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

import java.util.HashMap;

class ChangeAccountHandler implements PluginResultHandler {
    final ApiPlugin apiPlugin;
    final PluginResultHandler cb;

    ChangeAccountHandler(ApiPlugin apiPlugin, PluginResultHandler cb) {
        this.apiPlugin = apiPlugin;
        this.cb = cb;
    }

    @Override
    public void onHandlePluginResult(PluginResult result) {
        Log.d("dev_test", "切换账号回调");
        PluginResult.Status status = result.getStatus();
        Log.d("dev_test", "切换账号回调"+status);
        if (PluginResult.Status.SHIFT.equals(status)) {
            // Assigned before the check, so a null or empty message still replaces the previous
            // login's map.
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
