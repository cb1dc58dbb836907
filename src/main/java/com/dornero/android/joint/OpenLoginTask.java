/*
 * Captures the login arguments at construction and keeps them until run() passes them unchanged to
 * the LoginManager singleton; the manager argument is accepted but not kept.
 */
package com.dornero.android.joint;

import android.app.Activity;

import com.dornero.android.joint.login.LoginManager;
import com.s1.lib.plugin.PluginResultHandler;

/** Runs the login with the named method through the login manager, which answers the listener. */
final class OpenLoginTask implements Runnable {
    final Activity activity;
    final String extras;
    final String loginMethod;
    final PluginResultHandler listener;

    OpenLoginTask(JointManager manager, Activity activity, String extras, String loginMethod, PluginResultHandler listener) {
        this.activity = activity;
        this.extras = extras;
        this.loginMethod = loginMethod;
        this.listener = listener;
    }

    @Override
    public void run() {
        // openLogin answers ERROR at once for a null activity, and loginMethod must not be null.
        LoginManager.getInstance().openLogin(activity, extras, loginMethod, listener);
    }
}
