/*
 * Receives the answer to the four-permission request made for payment type 258. It either opens
 * the payment view with the adapter's activity, params and handler, or reports CANCEL.
 */
package com.dornero.android.payment;

import android.os.Bundle;
import android.util.Log;

import com.talvetro.plugin.Permissions.onPermissionsResultLister;
import com.s1.lib.plugin.PluginResult;
import com.dornero.android.joint.JointManager;

final class PermissionsResultListener implements onPermissionsResultLister {
    final PaymentItemClickListener itemListener;

    PermissionsResultListener(PaymentItemClickListener listener) {
        itemListener = listener;
    }

    @Override
    public final void onPermissionsResult(Bundle results) {
        Log.d("ListViewAdapter",results.toString());

        // Bundle.getInt returns 0 for an absent key, so a permission missing from the results
        // counts the same as one reported as 0.
        int resultWriteStorage = results.getInt("android.permission.WRITE_EXTERNAL_STORAGE");
        int resultReceiveSms = results.getInt("android.permission.RECEIVE_SMS");
        int resultReadSms = results.getInt("android.permission.READ_SMS");
        int resultReadPhoneState = results.getInt("android.permission.READ_PHONE_STATE");

        // All four values must be 0 to proceed; for example, 0, 0, -1, 0 sends CANCEL. 0 is the
        // value of PackageManager.PERMISSION_GRANTED.
        if (resultWriteStorage == 0 && resultReceiveSms == 0 && resultReadSms == 0 && resultReadPhoneState == 0) {
            JointManager.getInstance().openPaymentView(itemListener.adapter.activity, itemListener.adapter.params, itemListener.adapter.resultHandler);
        } else {
            itemListener.adapter.resultHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.CANCEL));
        }
    }
}
