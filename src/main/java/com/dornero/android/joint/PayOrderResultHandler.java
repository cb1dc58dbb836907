/*
 * Passes the result of the pay call made by openPaymentView's PayOrderCallback to that callback's
 * resultHandler. Each delivery is posted as a ResultDispatchRunnable through the joint manager
 * rather than called inline. OK, CANCEL and ERROR each keep the plugin's text message, and any
 * other status produces no callback at all.
 */
package com.dornero.android.joint;

import android.util.Log;

import com.s1.lib.config.SkynetConfig;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResult.Status;
import com.s1.lib.plugin.PluginResultHandler;

class PayOrderResultHandler implements PluginResultHandler {
    /**
     * The callback that placed the order; it provides the joint manager used for logging and
     * posting and the caller's resultHandler.
     */
    final PayOrderCallback owner;

    PayOrderResultHandler(PayOrderCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onHandlePluginResult(PluginResult pr) {


        if (SkynetConfig.DEBUG_VERSION) {
            Log.d(owner.jointManager.logTag, "onHandlePluginResult result" + pr.getStatus());
        }
        if (pr.getStatus() == Status.OK) {
            // The text message is forwarded on OK, not the raw object.
            String pay_result_msg = pr.getMessage();
            if (SkynetConfig.DEBUG_VERSION) {
                Log.i(owner.jointManager.logTag, "payment result msg:" + pay_result_msg);
            }

            if (owner.resultHandler != null) {
                owner.jointManager.post(new ResultDispatchRunnable(owner.jointManager, owner.resultHandler, Status.OK, pay_result_msg));
            }
        } else if (pr.getStatus() == Status.CANCEL) {
            if (owner.resultHandler != null) {
                owner.jointManager.post(new ResultDispatchRunnable(owner.jointManager, owner.resultHandler, Status.CANCEL, pr.getMessage()));
            }
        } else if (pr.getStatus() == Status.ERROR) {
            if (owner.resultHandler != null) {
                owner.jointManager.post(new ResultDispatchRunnable(owner.jointManager, owner.resultHandler, Status.ERROR, pr.getMessage()));
            }
        }
    }

}
