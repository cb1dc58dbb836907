/*
 * Turns the service-switch server reply into a PluginResult for a handler: success becomes OK with
 * the raw response, and failure becomes ERROR with the error's text. The handler must not be null.
 */
package com.dornero.android.joint;

import com.s1.lib.internal.ResponseCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

final class ServiceSwitchCallback implements ResponseCallback {

	final ServiceSwitchChecker checker;
	final PluginResultHandler handler;

	ServiceSwitchCallback(ServiceSwitchChecker checker,
			PluginResultHandler handler) {
		this.checker = checker;
		this.handler = handler;
	}

	@Override
	public final void onSuccess(Object response) {
		PluginResult pluginResult = new PluginResult(
				PluginResult.Status.OK, response);
		this.handler.onHandlePluginResult(pluginResult);
	}

	@Override
	public final void onFail(ServerError error) {
		PluginResult pluginResult = new PluginResult(
				PluginResult.Status.ERROR, error.toString());
		this.handler.onHandlePluginResult(pluginResult);
	}
}
