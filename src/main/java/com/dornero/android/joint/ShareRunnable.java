/*
 * Holds the share arguments until run(), which may execute on any thread the runnable is posted
 * to. The result handler it creates reads manager and listener back from this runnable.
 */
package com.dornero.android.joint;

import android.app.Activity;

import com.s1.lib.plugin.PluginResultHandler;
import com.dornero.android.joint.multi.ShareFactory;

import java.util.Map;

/**
 * run() hands a share request for productKey to ShareFactory and relays its outcome to the
 * handler.
 */
final class ShareRunnable implements Runnable {
	final JointManager manager;
	final PluginResultHandler listener;
	final Activity activity;
	final String productKey;
	final Map extraParams;

	ShareRunnable(JointManager jointManager,
			PluginResultHandler resultHandler, Activity activity,
			String productKey, Map extraParams) {
		this.manager = jointManager;
		this.listener = resultHandler;
		this.activity = activity;
		this.productKey = productKey; 
		this.extraParams = extraParams;
	}

	@Override
	public final void run() {
		// extraParams goes to ShareFactory as given, null included; one new ShareResultHandler is
		// made per run.
		ShareFactory.getInstance().dispatchShare(activity, productKey,
				extraParams, new ShareResultHandler(this));
	}
}
