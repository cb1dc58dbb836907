package com.dornero.android.user.uidispose;

import com.s1.lib.plugin.PluginResult;

/** On the dialog's thread: the auto-login dialog closes, and a granted login goes on to its listener. */
final class PluginResultRunnable implements Runnable {
	final AutoLoginResultHandler handler;
	final PluginResult result;

	PluginResultRunnable(AutoLoginResultHandler handler, PluginResult result) {
		this.handler = handler;
		this.result = result;
	}

	@Override
	public void run() {
		AutoLoginDialog dialog = handler.callback.dialog;
		dialog.dismiss();
		if (result.getStatus() == PluginResult.Status.OK) {
			dialog.listener.onHandlePluginResult(result);
		}
	}
}
