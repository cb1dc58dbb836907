package com.dornero.android.joint;

import android.util.Log;

import com.s1.lib.config.SkynetConfig;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResult.Status;
import com.s1.lib.plugin.PluginResultHandler;

/**
 * Relays results of showChargeView. CANCEL keeps the plugin message, and any status other than OK
 * or CANCEL is posted as ERROR.
 */
class WapPayResultHandler implements PluginResultHandler {
    final WapPayCallback owner;

    WapPayResultHandler(WapPayCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onHandlePluginResult(PluginResult pr) {


        if (SkynetConfig.DEBUG_VERSION) {
            Log.d(owner.manager.logTag, "onHandlePluginResult result" + pr.getStatus());
        }
        if (pr.getStatus() == Status.OK) {
            String pay_result_msg = pr.getMessage();
            if (SkynetConfig.DEBUG_VERSION) {
                Log.i(owner.manager.logTag, "payment result msg:" + pay_result_msg);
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
