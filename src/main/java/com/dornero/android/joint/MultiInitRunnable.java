package com.dornero.android.joint;

import android.app.Activity;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.dornero.android.joint.multi.FriendListFactory;

/**
 * run() requests the friend list for productKey, with no extra params, and relays the outcome to
 * the handler.
 */
final class MultiInitRunnable implements Runnable {
	final JointManager jointManager;
	final PluginResultHandler handler;
	final Activity activity;
	final String productKey;

	MultiInitRunnable(JointManager jointManager, PluginResultHandler handler,
			Activity activity, String productKey) {
		this.jointManager = jointManager;
		this.handler = handler;
		this.activity = activity;
		this.productKey = productKey;
	}

	@Override
	public final void run() {
		// Success and error forward the result's key-value payload. Cancel sends an empty string.
		FriendListCallback callback = new FriendListCallback() {

			@Override
			public void onSuccess(PluginResult result) {
				jointManager.dispatchResult(handler, PluginResult.Status.OK,
						result.getKeyValueResult());
			}

			@Override
			public void onError(PluginResult result) {
					jointManager.dispatchResult(handler,
							PluginResult.Status.ERROR,
							result.getKeyValueResult());
			}

			@Override
			public void onCancel(PluginResult result) {
					jointManager.dispatchResult(handler,
							PluginResult.Status.CANCEL, "");
			}
		};
		FriendListFactory.getInstance().requestFriendList(activity, productKey,
				null, callback);
	}
}
