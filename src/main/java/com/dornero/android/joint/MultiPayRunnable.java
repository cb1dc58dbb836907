/*
 * Runnable that asks the PayFactory singleton to check which pay methods are available for an
 * activity.
 */
package com.dornero.android.joint;

import android.app.Activity;

import com.s1.lib.plugin.PluginResultHandler;
import com.dornero.android.joint.multi.PayFactory;

import java.util.Map;

/**
 * Verifies the available pay methods first; MultiPayResultHandler then offers them to the
 * player.
 */
final class MultiPayRunnable implements Runnable {
	final JointManager manager;
	final Activity activity;
	final PluginResultHandler listener;
	final Map data;

	MultiPayRunnable(JointManager jointManager, Activity activity,
			PluginResultHandler pluginResultHandler, Map params) {
		this.manager = jointManager;
		this.activity = activity;
		this.listener = pluginResultHandler;
		this.data = params;
	}

	@Override
	public final void run() {
		// listener and data are not read here; they reach the next step only through this
		// runnable, which is handed to MultiPayResultHandler.
		PayFactory.getInstance().verifyPayMethods(activity, new MultiPayResultHandler(this));
	}
}
