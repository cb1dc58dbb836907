package com.dornero.android.user.uidispose;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

/**
 * 将插件结果转到对话框的Handler中处理
 */
class AutoLoginDialog$2$1 implements PluginResultHandler {
    final AutoLoginDialogCallback outer;

    AutoLoginDialog$2$1(AutoLoginDialogCallback callback) {
        this.outer = callback;
    }

    @Override
    public void onHandlePluginResult(PluginResult result) {
        // Hands the result to the dialog's handler, so it is processed on that handler's thread
        // rather than on the caller's thread.
        this.outer.dialog.handler.post(new PluginResultRunnable(this, result));
    }
}
