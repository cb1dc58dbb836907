/*
 * Listens for key presses on the payment type dialog and turns the back key into a CANCEL result
 * plus a dismiss.
 */
package com.dornero.android.payment;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

final class DialogKeyListener implements DialogInterface.OnKeyListener {
    final PaymentTypeDialog dialogOwner;
    final PluginResultHandler resultHandler;

    DialogKeyListener(PaymentTypeDialog owner, PluginResultHandler handler) {
        dialogOwner = owner;
        resultHandler = handler;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:       //返回键
                // Only the first event of a held key counts, so auto-repeat does not send several
                // CANCEL results.
                if (event.getRepeatCount() == 0) {
                    resultHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.CANCEL));
                    dialog.dismiss();
                }
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the dialog's own key handling still runs
        // afterwards.
        return false;
    }
}
