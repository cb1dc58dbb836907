/*
 * Created by ShareRunnable.run() for one share, it reads the manager, log tag and listener back
 * from that runnable. Unlike the send-request and friend-list handlers, OK forwards
 * pr.getMessage(), the string, rather than the raw message object.
 */
package com.dornero.android.joint;

import android.util.Log;

import com.s1.lib.config.SkynetConfig;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResult.Status;
import com.s1.lib.plugin.PluginResultHandler;

/**
 * Relays share results to the caller through the manager's post. Any status other than OK or
 * CANCEL is reported as ERROR, so a set listener always gets exactly one callback.
 */
class ShareResultHandler implements PluginResultHandler {
    final ShareRunnable owner;

    ShareResultHandler(ShareRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onHandlePluginResult(PluginResult pr) {

        // The incoming status is logged only in debug builds, before any branch.
        if (SkynetConfig.DEBUG_VERSION) {
            Log.d(owner.manager.logTag, "onHandlePluginResult result" + pr.getStatus());
        }
        if (pr.getStatus() == Status.OK) {
            String pay_result_msg = pr.getMessage();
            if (SkynetConfig.DEBUG_VERSION) {
                Log.i(owner.manager.logTag, "payment result msg:" + pay_result_msg);
            }

            // Results are posted through the manager instead of called inline, so the listener
            // runs wherever post runs the ResultDispatchRunnable.
            if (owner.listener != null) {
                owner.manager.post(new ResultDispatchRunnable(owner.manager, owner.listener, Status.OK, pr.getMessage()));
            }

        } else if (pr.getStatus() == Status.CANCEL) {
            if (owner.listener != null) {
                owner.manager.post(new ResultDispatchRunnable(owner.manager, owner.listener, Status.CANCEL, pr.getMessage()));
            }
        } else {

            // The plugin's own message is kept even though the status is rewritten to ERROR.
            if (owner.listener != null) {
                owner.manager.post(new ResultDispatchRunnable(owner.manager, owner.listener, Status.ERROR, pr.getMessage()));
            }
        }
    }
}
