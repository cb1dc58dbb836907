/*
 * Runnable that passes a stored Bundle of event data to FacebookAppEvent on the ApiPlugin
 * singleton, on whichever thread runs it.
 */
package com.dornero.android.joint;

import android.os.Bundle;

import com.dornero.android.joint.api.ApiPlugin;

final class FacebookEventRunnable implements Runnable {
	final JointManager jointManager;
	final Bundle bundle;

	FacebookEventRunnable(JointManager jointManager, Bundle bundle) {
		this.jointManager = jointManager;
		this.bundle = bundle;
	}

	@Override
	public final void run() {
		ApiPlugin.getInstace().FacebookAppEvent(bundle);
	}
}
