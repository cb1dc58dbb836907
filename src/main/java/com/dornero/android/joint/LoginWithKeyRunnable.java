package com.dornero.android.joint;

import android.app.Activity;

import com.s1.lib.plugin.PluginResultHandler;
import com.dornero.android.joint.login.LoginManager;

/**
 * 登陆操作转储到对应的登陆管理器完成.
 * 
 */

final class LoginWithKeyRunnable implements Runnable {
	final JointManager jointManager;
	final Activity activity;
	final String loginKey;
	final PluginResultHandler handler;

	LoginWithKeyRunnable(JointManager jointManager, Activity activity,
			String loginKey, PluginResultHandler resultHandler) {
		this.jointManager = jointManager;
		this.activity = activity;
		this.loginKey = loginKey;
		this.handler = resultHandler;
	}

	@Override
	public final void run() {
		// handler is passed straight through, so the login result comes from LoginManager, not
		// from this runnable.
		LoginManager.getInstance().login(activity, loginKey, handler);
	}
}
