package com.dornero.android.joint.multi;

import android.app.Activity;

import com.dornero.android.user.ui.PrivateRightDialog;
import com.s1.lib.plugin.PluginResultHandler;

/**
 * An own-account login in progress: the privacy terms are agreed to first (PrivateRightDialog,
 * asked once), then ProxyLoginResultHandler has the user factory's login manager open the login.
 */
final class ProxyLoginContext {
    final MultiUserManager userFactory;
    final Activity activity;
    final PluginResultHandler callback;

    ProxyLoginContext(MultiUserManager userFactory, Activity activity, PluginResultHandler callback) {
        this.userFactory = userFactory;
        this.activity = activity;
        this.callback = callback;
    }

    void login() {
        new PrivateRightDialog(activity, new ProxyLoginResultHandler(this)).show();
    }
}
