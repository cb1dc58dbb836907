/*
 * Retries a failed configuration request: each failure raises a counter on the JointManager and
 * calls requestConfig again with the same key, parameters and callback.
 */
package com.dornero.android.joint;

import android.util.Log;

import com.s1.lib.config.SkynetConfig;
import com.s1.lib.internal.ResponseCallback;
import com.s1.lib.internal.ServerError;

import java.util.HashMap;

/**
 * 请求配置失败的时候重新请求静态配置
 */

final class ConfigRetryCallback implements ResponseCallback {

	final JointManager jointManager;
	final JointManager.RequestCallback callback;
	final String configKey;
	final HashMap params;

	ConfigRetryCallback(JointManager jointManager, JointManager.RequestCallback callback,
			String configKey, HashMap params) {
		this.jointManager = jointManager;
		this.callback = callback;
		this.configKey = configKey;
		this.params = params;
	}

	@Override
	public final void onSuccess(Object response) {
		if (callback != null) {
			JointManager.RequestCallback requestCallback = callback;
		}
	}

	@Override
	public final void onFail(ServerError error) {
		// The count is shared on jointManager and is not reset here; starting from 0, failures one
		// to four each retry and the fifth ends the loop.
		jointManager.reserved++;
		if (jointManager.reserved < 5)
			jointManager.requestConfig(configKey, params, callback);
		if (SkynetConfig.DEBUG_VERSION) {
			Log.e(jointManager.logTag, "initSdk error");
		}
	}
}
