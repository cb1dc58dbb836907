/*
 * Handles the back button inside the payment type dialog by cancelling the dialog the owner
 * currently holds and reporting a CANCEL result to the owner's handler.
 */
package com.dornero.android.payment;

import android.view.View;

import com.s1.lib.plugin.PluginResult;

final class DialogBackClickListener implements View.OnClickListener {
    final PaymentTypeDialog dialogOwner;

    DialogBackClickListener(PaymentTypeDialog owner) {
        dialogOwner = owner;
    }

    @Override
    public final void onClick(View v) {
        dialogOwner.dialog.cancel();
        dialogOwner.resultHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.CANCEL));
    }
}
