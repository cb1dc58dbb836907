/*
 * Defers an account change: the constructor captures the activity and the result handler, and
 * run(), on whichever thread the runnable is posted to, passes both to the LoginManager singleton.
 */
package com.dornero.android.joint;

import android.app.Activity;

import com.s1.lib.plugin.PluginResultHandler;
import com.dornero.android.joint.login.LoginManager;

final class ChangeAccountRunnable implements Runnable {
	final JointManager jointManager;
	final Activity activity;
	final PluginResultHandler handler;

	ChangeAccountRunnable(JointManager jointManager, Activity activity,
			PluginResultHandler pluginResultHandler) {
		this.jointManager = jointManager;
		this.activity = activity;
		this.handler = pluginResultHandler;
	}

	@Override
	public final void run() {
		// Runs LoginManager's account-change flow, which receives the handler and reports the
		// result itself.
		LoginManager.getInstance().changeAccount2(activity, handler);
	}
}
