package com.dornero.android.joint;

import android.app.Activity;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.dornero.android.joint.multi.ShareFactory;

import java.util.Map;

/**
 * run() hands a share request for productKey to ShareFactory and relays its outcome to the
 * handler.
 */
final class MultiLoginRunnable implements Runnable {
	final JointManager jointManager;
	final PluginResultHandler handler;
	final Activity activity;
	final String productKey;
	final Map extraParams;

	MultiLoginRunnable(JointManager jointManager,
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
		// Error and success forward the share result's key-value payload. Cancel sends a fixed
		// message instead.
		ShareCallback shareCallback = new ShareCallback() {
			@Override
			public void onShareError(PluginResult result) {
					jointManager.dispatchResult(handler,
							PluginResult.Status.ERROR,
							result.getKeyValueResult());
			}

			@Override
			public void onShareCancel(PluginResult result) {
					jointManager.dispatchResult(handler,
							PluginResult.Status.CANCEL, "share task is cancel");
			}

			@Override
			public void onShareSuccess(PluginResult result) {
					jointManager.dispatchResult(handler,
							PluginResult.Status.OK,
							result.getKeyValueResult());
			}
		};
		ShareFactory.getInstance().dispatchShare(activity, productKey,
				extraParams, shareCallback);
	}
}
