/*
 * Posts each plugin result, paired with this handler in a PluginResultRunnable, to the callback
 * dialog's Handler, so the result is processed on that Handler's thread instead of the caller's.
 */
package com.dornero.android.user.uidispose;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

/**
 * 将插件结果转到对话框的Handler中处理
 */
class AutoLoginResultHandler implements PluginResultHandler {
    final AutoLoginDialogCallback callback;

    AutoLoginResultHandler(AutoLoginDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onHandlePluginResult(PluginResult result) {
        this.callback.dialog.handler.post(new PluginResultRunnable(this, result));
    }
}
