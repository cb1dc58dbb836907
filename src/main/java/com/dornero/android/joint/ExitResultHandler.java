package com.dornero.android.joint;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

/**
 * Hands the channel's exit result on to the game's handler, the first one only, since every
 * account plugin of the channel may answer the same exit.
 */
final class ExitResultHandler implements PluginResultHandler {
    final JointManager manager;
    final PluginResultHandler listener;
    private boolean answered;

    ExitResultHandler(JointManager manager, PluginResultHandler listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public synchronized void onHandlePluginResult(PluginResult result) {
        if (!answered) {
            answered = true;
            listener.onHandlePluginResult(result);
        }
    }
}
