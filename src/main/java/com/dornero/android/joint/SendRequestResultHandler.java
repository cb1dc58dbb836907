/*
 * Relays the plugin's answer to a send-request call started by SendRequestRunnable to that
 * runnable's listener. Each outcome is posted as a ResultDispatchRunnable through the owning
 * manager, so the listener is never called inline. OK passes on the raw message object, CANCEL
 * passes the text message, and every other status becomes ERROR with the text message.
 */
package com.dornero.android.joint;

import android.util.Log;

import com.s1.lib.config.SkynetConfig;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResult.Status;
import com.s1.lib.plugin.PluginResultHandler;

class SendRequestResultHandler implements PluginResultHandler {
    /**
     * The runnable that made the request; its manager supplies the log tag and the post target,
     * and its listener may be null.
     */
    final SendRequestRunnable owner;

    SendRequestResultHandler(SendRequestRunnable owner) {
        this.owner = owner;
    }


    @Override
    public void onHandlePluginResult(PluginResult pr) {

        if (SkynetConfig.DEBUG_VERSION) {
            Log.d(owner.manager.logTag, "onHandlePluginResult result" + pr.getStatus());
        }
        if (pr.getStatus() == Status.OK) {
            Object rawMessage = pr.getRawMessage();
            String logMessage = "SendRequest result msg:"
                    + rawMessage.toString();
            if (SkynetConfig.DEBUG_VERSION) {
                Log.i(owner.manager.logTag, logMessage);
            }

            if (owner.listener != null) {
                // Forwards the raw object itself, not the string built for the log.
                owner.manager.post(new ResultDispatchRunnable(owner.manager, owner.listener, Status.OK, pr.getRawMessage()));
            }

        } else if (pr.getStatus() == Status.CANCEL) {
            if (owner.listener != null) {
                owner.manager.post(new ResultDispatchRunnable(owner.manager, owner.listener, Status.CANCEL, pr.getMessage()));
            }
        } else {

            if (owner.listener != null) {
                // Every status other than OK and CANCEL lands here.
                owner.manager.post(new ResultDispatchRunnable(owner.manager, owner.listener, Status.ERROR, pr.getMessage()));
            }
        }
    }
}
