/*
 * Handles a tap on one payment type row. It stores the chosen type code in the shared params map,
 * then either opens the payment view directly or, for code 258, first asks for four permissions
 * and leaves the follow-up to PermissionsResultListener. The dialog is cancelled in both cases.
 */
package com.dornero.android.payment;

import android.util.Log;
import android.view.View;

import com.talvetro.plugin.Permissions.PermissionsHelper;
import com.dornero.android.joint.JointManager;

final class PaymentItemClickListener implements View.OnClickListener {
    final PaymentTypeAdapter adapter;
    final int position;

    PaymentItemClickListener(PaymentTypeAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        Log.d("onclick", adapter.payTypes.get(position));
        // Integer.valueOf throws NumberFormatException on a non-numeric code string, before the
        // params map or the dialog is touched.
        adapter.params.put("paymentType", Integer.valueOf(adapter.payTypes.get(position)));

        if (Integer.valueOf(adapter.payTypes.get(position)) == 258) {
            String[] permissionlist = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECEIVE_SMS", "android.permission.READ_SMS", "android.permission.READ_PHONE_STATE"};
            // The result listener reaches this item's adapter through the back reference, so the
            // payment view opens with the same params and handler.
            PermissionsHelper.getPermissionsHelper().onPermissionsAuthorization(adapter.activity, permissionlist, adapter.activity.getString(ResourceIds.getString(adapter.activity.getPackageName(), "DGC_Permissons_Permissions_funapp_before_hint")), adapter.activity.getString(ResourceIds.getString(adapter.activity.getPackageName(), "DGC_Permissons_Permissions_funapp_after_hint")), true, new PermissionsResultListener(this));
        } else {
            JointManager.getInstance().openPaymentView(adapter.activity, adapter.params, adapter.resultHandler);
        }
        // Runs after either branch, so the dialog closes whether or not the payment view was
        // opened.
        adapter.dialog.cancel();
    }
}
