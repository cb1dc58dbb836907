/*
 * Handles the outcome of the pay call that showChargeView starts through WapPayCallback. It
 * forwards the outcome to that callback's resultHandler, so the charge result reaches the game
 * asynchronously. Nothing is delivered inline: each branch posts a ResultDispatchRunnable through
 * the callback's joint manager, and a null resultHandler means the result is dropped.
 */
package com.dornero.android.joint;

import android.util.Log;

import com.s1.lib.config.SkynetConfig;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResult.Status;
import com.s1.lib.plugin.PluginResultHandler;

/**
 * Relays results of showChargeView. OK and CANCEL keep the plugin message, and any status other
 * than OK or CANCEL is posted as ERROR.
 */
class WapPayResultHandler implements PluginResultHandler {
    /**
     * The callback built by showChargeView; it provides the joint manager for logging and posting
     * and the caller's handler.
     */
    final WapPayCallback owner;

    WapPayResultHandler(WapPayCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onHandlePluginResult(PluginResult pr) {


        if (SkynetConfig.DEBUG_VERSION) {
            Log.d(owner.jointManager.logTag, "onHandlePluginResult result" + pr.getStatus());
        }
        // OK forwards the text message from getMessage, not the raw object, and logs it only in
        // debug builds.
        if (pr.getStatus() == Status.OK) {
            String pay_result_msg = pr.getMessage();
            if (SkynetConfig.DEBUG_VERSION) {
                Log.i(owner.jointManager.logTag, "payment result msg:" + pay_result_msg);
            }

            // Posting through the manager means the handler runs after this method returns, not
            // within it.
            if (owner.resultHandler != null) {
                owner.jointManager.post(new ResultDispatchRunnable(owner.jointManager, owner.resultHandler, Status.OK, pay_result_msg));
            }
        } else if (pr.getStatus() == Status.CANCEL) {
            if (owner.resultHandler != null) {
                owner.jointManager.post(new ResultDispatchRunnable(owner.jointManager, owner.resultHandler, Status.CANCEL, pr.getMessage()));
            }
        } else {
            // Any status that is neither OK nor CANCEL reaches the handler as ERROR, so the
            // handler sees only these three statuses.
            if (owner.resultHandler != null) {
                owner.jointManager.post(new ResultDispatchRunnable(owner.jointManager, owner.resultHandler, Status.ERROR, pr.getMessage()));
            }
        }
    }
}
