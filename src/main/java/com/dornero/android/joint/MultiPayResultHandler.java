/*
 * Handles the result of the payment-method verification run by MultiPayRunnable. On success it
 * rebuilds the manager's paymentMethodIds from the returned IPay list and opens PaymentTypeDialog
 * with the runnable's activity, data and listener. On failure the listener gets ERROR directly on
 * the current thread, without a post.
 */
package com.dornero.android.joint;

import android.util.Log;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResult.Status;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.interfaces.IPay;
import com.dornero.android.payment.PaymentTypeDialog;

import java.util.ArrayList;

class MultiPayResultHandler implements PluginResultHandler {
    /**
     * Supplies the manager whose paymentMethodIds are replaced, along with the activity, data and
     * listener used for the dialog.
     */
    final MultiPayRunnable owner;

    MultiPayResultHandler(MultiPayRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onHandlePluginResult(PluginResult pr) {
        if (pr.getStatus() == Status.OK) {
            // A new list replaces the previous one on every success, so ids from an earlier
            // verification never carry over.
            owner.manager.paymentMethodIds = new ArrayList<String>();

            @SuppressWarnings("unchecked")
            ArrayList<IPay> list = (ArrayList<IPay>) pr.getRawMessage();
            // A null or empty list still leads to the dialog, which then receives an empty id
            // list.
            if (list != null && !list.isEmpty()) {

                for (int i = 0; i < list.size(); i++) {
                    IPay pay = (IPay) list.get(i);
                    // Inserting at index i appends in order, because the list grows by one on each
                    // pass.
                    owner.manager.paymentMethodIds.add(i, String.valueOf(pay.getMethodId()));
                    Log.d(owner.manager.logTag, "result=" + String.valueOf(pay.getMethodId()));
                }

            }

            if (owner.listener != null) {
                PaymentTypeDialog.getInstance().show(owner.activity, owner.data, owner.listener, owner.manager.paymentMethodIds);
            }
        } else {
            if (owner.listener != null) {
                owner.listener.onHandlePluginResult(new PluginResult(Status.ERROR, pr.getMessage()));
            }
        }
    }
}
