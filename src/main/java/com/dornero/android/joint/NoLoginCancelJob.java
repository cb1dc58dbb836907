/*
 * Runnable that tells a handler the request was cancelled because the plugin SDK is not logged in;
 * with a null handler nothing is reported.
 */
package com.dornero.android.joint;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

final class NoLoginCancelJob implements Runnable {
	final JointManager jointManager;
	final PluginResultHandler handler;

	NoLoginCancelJob(JointManager manager, PluginResultHandler resultHandler) {
		this.jointManager = manager;
		this.handler = resultHandler;
	}

	@Override
	public final void run() {
		if (handler != null) {
			handler.onHandlePluginResult(new PluginResult(
					PluginResult.Status.CANCEL, "plugin sdk has not login."));
		}
	}
}
