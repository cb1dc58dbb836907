package com.s1.lib.c;

import android.app.Activity;

import com.dornero.android.joint.login.LoadingDialog;

/** The obfuscated name some callers use for the loading dialog: a() shows it, b() dismisses it. */
public class b extends LoadingDialog {
    public b(Activity activity) {
        super(activity);
    }

    public void a() {
        show();
    }

    public void b() {
        dismiss();
    }
}
