/*
 * Holds the invite arguments until run(), which may execute on any thread the runnable is posted
 * to. The result handler reads manager and listener back from this runnable when the invite
 * finishes.
 */
package com.dornero.android.joint;

import android.app.Activity;

import com.s1.lib.plugin.PluginResultHandler;
import com.dornero.android.joint.multi.InviteFactory;

import java.util.Map;

/**
 * run() sends an invite for productKey through InviteFactory and relays the outcome to the
 * handler.
 */
final class SendRequestRunnable implements Runnable {
	final JointManager manager;
	final PluginResultHandler listener;
	final Activity activity;
	final String productKey;
	final Map extraParams;

	SendRequestRunnable(JointManager jointManager,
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
		// A fresh SendRequestResultHandler per run, so each invite reports once through
		// manager.post; a null listener receives nothing.
		InviteFactory.getInstance().sendInvite(activity, productKey,
				extraParams, new SendRequestResultHandler(this));
	}
}
