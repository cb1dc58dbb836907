package com.dornero.android.user.uidispose;

import android.widget.Toast;

import com.dornero.android.res.ResourceHelper;
import com.s1.lib.internal.ResponseCallback;
import com.s1.lib.internal.ServerError;

/**
 * The answer to the bind-phone panel's code request: once the code is sent the panel asks for it
 * (BindPhoneState); a failure shows the server's message, or dgc_get_code_error when it has none
 * (err_code -1), and lets the verify button be pressed again.
 */
final class CodeRequestCallback implements ResponseCallback {
	final BindPhonePanel panel;

	CodeRequestCallback(BindPhonePanel panel) {
		this.panel = panel;
	}

	@Override
	public void onSuccess(Object obj) {
		new BindPhoneState(panel);
	}

	@Override
	public void onFail(ServerError error) {
		Toast.makeText(panel.activity, error.err_code != -1 ? error.toString()
				: panel.activity.getString(ResourceHelper.getIdentifier(panel.activity.getPackageName(), "string",
						"dgc_get_code_error")), Toast.LENGTH_SHORT).show();
		panel.verifyButton.setClickable(true);
	}
}
