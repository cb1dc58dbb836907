package com.dornero.android.joint;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

/**
 * Hands the channel's exit result on to the game's handler.
 */
final class ExitResultHandler implements PluginResultHandler {
    final PluginResultHandler listener;

    ExitResultHandler(JointManager manager, PluginResultHandler listener) {
        this.listener = listener;
    }

    @Override
    public void onHandlePluginResult(PluginResult result) {
        listener.onHandlePluginResult(result);
    }
}
