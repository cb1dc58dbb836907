package com.dornero.android.joint;

import android.app.Activity;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.dornero.android.joint.multi.InviteFactory;

import java.util.Map;

/**
 * run() sends an invite for productKey through InviteFactory and relays the outcome to the
 * handler.
 */
final class MultiExitRunnable implements Runnable {
	final JointManager jointManager;
	final PluginResultHandler handler;
	final Activity activity;
	final String productKey;
	final Map extraParams;

	MultiExitRunnable(JointManager jointManager,
			PluginResultHandler resultHandler, Activity activity,
			String productKey, Map extraParams) {
		this.jointManager = jointManager;
		this.handler = resultHandler;
		this.activity = activity;
		this.productKey = productKey;
		this.extraParams = extraParams;
	}

	@Override
	public final void run() {
		// Only success and error are relayed, each with the result's key-value payload. This
		// callback defines no cancel case.
		InviteCallback inviteCallback = new InviteCallback() {

			@Override
			public void onInviteSuccess(PluginResult result) {
					jointManager.dispatchResult(handler,
							PluginResult.Status.OK,
							result.getKeyValueResult());
			}

			@Override
			public void onInviteError(PluginResult result) {
					jointManager.dispatchResult(handler,
							PluginResult.Status.ERROR,
							result.getKeyValueResult());
			}
		};
		InviteFactory.getInstance().sendInvite(activity, productKey,
				extraParams, inviteCallback);
	}
}
