package com.dornero.android.joint;

import android.app.Activity;

import com.s1.lib.plugin.PluginResultHandler;
import com.dornero.android.joint.login.LoginManager;

/**
 * 登陆操作转储到对应的登陆管理器完成.
 * 
 */

final class ShowLoginViewRunnable implements Runnable {
	final JointManager jointManager;
	final Activity activity;
	final String extraInfo;
	final PluginResultHandler handler;

	ShowLoginViewRunnable(JointManager jointManager, Activity activity,
			String extraInfo, PluginResultHandler resultHandler) {
		this.jointManager = jointManager;
		this.activity = activity;
		this.extraInfo = extraInfo;
		this.handler = resultHandler;
	}

	@Override
	public final void run() {
		// handler is passed straight through, so the login result comes from LoginManager, not
		// from this runnable.
		LoginManager.getInstance().login(activity, extraInfo, handler);
	}
}
