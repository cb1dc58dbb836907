package com.dornero.android.user.uidispose;

import com.dornero.android.user.impl.AccountLoginHelper;
import com.dornero.android.user.impl.UserPlugin;

/** The auto-login itself: the account's login, whose end goes to the dialog's handler (AutoLoginResultHandler). */
final class AutoLoginDialogCallback implements Runnable {
	final AutoLoginDialog dialog;
	private final String account;
	private final String password;

	AutoLoginDialogCallback(AutoLoginDialog dialog, String account, String password) {
		this.dialog = dialog;
		this.account = account;
		this.password = password;
	}

	@Override
	public void run() {
		AccountLoginHelper.getInstance(UserPlugin.getInstance()).login(account, password, new AutoLoginResultHandler(this));
	}
}
