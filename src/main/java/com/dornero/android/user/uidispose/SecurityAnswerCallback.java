/*
 * Handles the reply to a submitted security answer. The password under result is formatted with
 * the account name into a success dialog, whose OK closes the recovery dialog; an unreadable reply
 * becomes a failure toast.
 */
package com.dornero.android.user.uidispose;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.dornero.android.res.ResourceHelper;
import com.s1.lib.internal.ResponseCallback;
import com.s1.lib.internal.ServerError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reset by security answer: the server set a new password, which is shown to the user
 * (dgc_retrieve_password_success); OK closes the page. A refusal shows the server's message.
 */
final class SecurityAnswerCallback implements ResponseCallback {
	final RetrievePasswordOtherUI ui;
	final String name;

	SecurityAnswerCallback(RetrievePasswordOtherUI ui, String name) {
		this.ui = ui;
		this.name = name;
	}

	@Override
	public void onSuccess(Object obj) {
		try {
			// Expects a String body shaped like {"result":{"password":...}}; a missing key or
			// non-JSON text throws JSONException into the catch.
			String password = new JSONObject((String) obj).getJSONObject("result").getString("password");
			// Not cancelable, so the back key can't skip the dialog, and the new password stays up
			// until OK is pressed.
			new AlertDialog.Builder(ui.activity)
					.setMessage(ui.activity.getString(ResourceHelper.getIdentifier(ui.activity.getPackageName(), "string",
							"dgc_retrieve_password_success"), name, password))
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ui.dialog.dismiss();
						}
					}).setCancelable(false).show();
		} catch (JSONException e) {
			// Reuses onFail so a malformed reply shows its parse message the way a server refusal
			// does.
			onFail(new ServerError(-1, e.toString()));
		}
	}

	@Override
	public void onFail(ServerError error) {
		Toast.makeText(ui.activity, error.toString(), Toast.LENGTH_SHORT).show();
	}
}
