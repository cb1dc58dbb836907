package com.dornero.android.user.uidispose;

import com.s1.lib.plugin.PluginResult;

/** On the dialog's thread: the auto-login dialog closes, and a granted login goes on to its listener. */
final class PluginResultRunnable implements Runnable {
	final AutoLoginDialog$2$1 outer;
	final PluginResult result;

	PluginResultRunnable(AutoLoginDialog$2$1 outer, PluginResult result) {
		this.outer = outer;
		this.result = result;
	}

	@Override
	public void run() {
		AutoLoginDialog dialog = outer.outer.dialog;
		dialog.dismiss();
		if (result.getStatus() == PluginResult.Status.OK) {
			dialog.listener.onHandlePluginResult(result);
		}
	}
}
