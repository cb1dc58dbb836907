/*
 * Receives the plugin's answer to a friend-list request started by FriendListRunnable and passes
 * it on to that runnable's listener. It never calls the listener inline. Every branch posts a
 * ResultDispatchRunnable through the owning JointManager, so delivery happens on whatever the
 * manager's post targets. OK carries the raw message object, CANCEL carries the text message, and
 * every other status is reported as ERROR with the text message.
 */
package com.dornero.android.joint;

import android.util.Log;

import com.s1.lib.config.SkynetConfig;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResult.Status;
import com.s1.lib.plugin.PluginResultHandler;

class FriendListResultHandler implements PluginResultHandler {
    /**
     * The runnable that made the request; its manager supplies the log tag and the post target,
     * and its listener receives the result, which may be null.
     */
    final FriendListRunnable owner;

    FriendListResultHandler(FriendListRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onHandlePluginResult(PluginResult pr) {

        if (SkynetConfig.DEBUG_VERSION) {
            Log.d(owner.manager.logTag, "onHandlePluginResult result" + pr.getStatus());
        }
        if (pr.getStatus() == Status.OK) {
            Object rawMessage = pr.getRawMessage();
            // toString is called even when debug logging is off, so an OK result must carry a
            // non-null raw message.
            String logMessage = "getFriendList result msg:" + rawMessage.toString();
            if (SkynetConfig.DEBUG_VERSION) {
                Log.i(owner.manager.logTag, logMessage);
            }


            if (owner.listener != null) {
                // The raw object is forwarded, not the string built for logging, so the listener
                // gets whatever type the plugin returned.
                owner.manager.post(new ResultDispatchRunnable(owner.manager, owner.listener, Status.OK, pr.getRawMessage()));
            }

        } else if (pr.getStatus() == Status.CANCEL) {
            if (owner.listener != null) {
                owner.manager.post(new ResultDispatchRunnable(owner.manager, owner.listener, Status.CANCEL, pr.getMessage()));
            }
        } else {

            if (owner.listener != null) {
                owner.manager.post(new ResultDispatchRunnable(owner.manager, owner.listener, Status.ERROR, pr.getMessage()));
            }
        }
    }
}
