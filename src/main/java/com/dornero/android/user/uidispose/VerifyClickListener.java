package com.dornero.android.user.uidispose;

import android.view.View;

import com.dornero.android.user.impl.UserPlugin;

/** The bind-phone panel's verify button: the code is asked for the typed number with its country's code. */
final class VerifyClickListener implements View.OnClickListener {
	final BindPhonePanel panel;

	VerifyClickListener(BindPhonePanel panel) {
		this.panel = panel;
	}

	@Override
	public void onClick(View v) {
		String number = panel.phoneInput.getText().toString().trim();
		if (number.length() == 0) {
			UserPlugin plugin = UserPlugin.getInstance();
			plugin.makeToast(plugin.getString("dgc_phone_num_is_empty"));
			return;
		}
		panel.phone = panel.countryCode + number;
		panel.requestVerifyCode(panel.phone);
	}
}
