/*
 * Runnable that starts a friend-list request for an activity and product key through the
 * FriendListFactory singleton.
 */
package com.dornero.android.joint;

import android.app.Activity;

import com.s1.lib.plugin.PluginResultHandler;
import com.dornero.android.joint.multi.FriendListFactory;

final class FriendListRunnable implements Runnable {
	final JointManager manager;
	final PluginResultHandler listener;
	final Activity activity;
	final String productKey;

	FriendListRunnable(JointManager jointManager, PluginResultHandler handler,
			Activity activity, String productKey) {
		this.manager = jointManager;
		this.listener = handler;
		this.activity = activity;
		this.productKey = productKey;
	}

	@Override
	public final void run() {
		// The third argument is null, and FriendListResultHandler receives this runnable, since
		// run() itself never calls the stored listener.
		FriendListFactory.getInstance().requestFriendList(activity, productKey,
				null, new FriendListResultHandler(this));
	}
}
