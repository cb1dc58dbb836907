/*
 * Handles the privacy consent result and, once it is OK, starts the login through the proxy's
 * login manager. A refused consent and a login that does not end OK both reach proxy.callback as
 * CANCEL with the same cancel hint string. A successful login first notifies the login callback
 * and then passes the login result on unchanged.
 */
package com.dornero.android.joint.multi;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.dornero.android.payment.ResourceIds;

/** 隐私权限确认结果，确认后开始登录 */
class ProxyLoginResultHandler implements PluginResultHandler {

    final ProxyLoginContext proxy;

    ProxyLoginResultHandler(ProxyLoginContext proxy) {
        this.proxy = proxy;
    }

    @Override
    public void onHandlePluginResult(PluginResult result) {
        if (result.getStatus() == PluginResult.Status.OK) {
            // The login runs on the same activity with a null second argument; its result, not the
            // consent result, decides what proxy.callback receives.
            proxy.userFactory.loginManager.login(proxy.activity, null, new PluginResultHandler() {
                @Override
                public void onHandlePluginResult(PluginResult result) {
                    if (result.getStatus() == PluginResult.Status.OK) {
                        // 登录成功
                        proxy.userFactory.loginManager.getLoginCallBack().loginSusses(true);
                        proxy.callback.onHandlePluginResult(result);
                    } else {
                        proxy.callback.onHandlePluginResult(new PluginResult(PluginResult.Status.CANCEL,
                                proxy.activity.getString(ResourceIds.getResourceId(proxy.activity.getPackageName(), "string", "dgc_private_right_cancel_hint"))));
                    }
                }
            });
        } else {
            proxy.callback.onHandlePluginResult(new PluginResult(PluginResult.Status.CANCEL,
                    proxy.activity.getString(ResourceIds.getResourceId(proxy.activity.getPackageName(), "string", "dgc_private_right_cancel_hint"))));
        }
    }
}
