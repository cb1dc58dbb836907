/*
 * Runnable that wraps a stored status and payload in a PluginResult and passes it to a handler;
 * the handler must not be null, because run() calls it without a check.
 */
package com.dornero.android.joint;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

final class ResultDispatchRunnable implements Runnable {
	final JointManager jointManager;
	final PluginResultHandler handler;
	final PluginResult.Status status;
	final Object payload;

	ResultDispatchRunnable(JointManager jointManager,
			PluginResultHandler pluginResultHandler, PluginResult.Status status,
			Object payload) {
		this.jointManager = jointManager;
		this.handler = pluginResultHandler;
		this.status = status;
		this.payload = payload;
	}

	@Override
	public final void run() {
		handler.onHandlePluginResult(new PluginResult(status, payload));
	}
}
