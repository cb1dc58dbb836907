/*
 * Runnable whose run() sends the handler a CANCEL PluginResult saying the plugin SDK has not
 * logged in, or skips it when the handler is null.
 */
package com.dornero.android.joint;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

final class NoLoginCancelTask implements Runnable {
	final JointManager jointManager;
	final PluginResultHandler handler;

	NoLoginCancelTask(JointManager manager, PluginResultHandler handler) {
		this.jointManager = manager;
		this.handler = handler;
	}

	@Override
	public final void run() {
		if (handler != null) {
			handler.onHandlePluginResult(new PluginResult(
					PluginResult.Status.CANCEL, "plugin sdk has not login."));
		}
	}
}
