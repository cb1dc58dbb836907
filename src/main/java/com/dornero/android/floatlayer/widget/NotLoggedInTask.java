package com.dornero.android.floatlayer.widget;

import android.widget.Toast;

import com.dornero.android.payment.ResourceIds;

/** Tells the user, on the UI thread, to log in before the float button's action. */
final class NotLoggedInTask implements Runnable {
    final LoginCallback owner;

    NotLoggedInTask(LoginCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Toast.makeText(owner.activity, ResourceIds.getString(owner.activity.getPackageName(), "dgc_float_login_hint"),
                Toast.LENGTH_SHORT).show();
    }
}
