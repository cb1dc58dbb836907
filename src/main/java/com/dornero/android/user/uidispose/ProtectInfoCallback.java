package com.dornero.android.user.uidispose;

import android.text.TextUtils;
import android.widget.Toast;

import com.dornero.android.res.ResourceHelper;
import com.s1.lib.internal.ResponseCallback;
import com.s1.lib.internal.ServerError;

/**
 * The account's protect info: an account without a security question can't be recovered this way
 * (dgc_no_security_question); else the answer is submitted. A failure shows the server's message.
 */
final class ProtectInfoCallback implements ResponseCallback {
	final RetrievePasswordOtherUI ui;
	final String name;
	final String question;
	final String answer;

	ProtectInfoCallback(RetrievePasswordOtherUI ui, String name, String question, String answer) {
		this.ui = ui;
		this.name = name;
		this.question = question;
		this.answer = answer;
	}

	@Override
	public void onSuccess(Object obj) {
		ui.protectInfo = (RetrievePasswordOtherUI.ProtectInfo) obj;
		if (TextUtils.isEmpty(ui.protectInfo.security_question)) {
			Toast.makeText(ui.activity, ui.activity.getString(ResourceHelper.getIdentifier(ui.activity.getPackageName(),
					"string", "dgc_no_security_question")), Toast.LENGTH_SHORT).show();
		} else {
			ui.submitSecurityAnswer(name, question, answer, ui.protectInfo.mobile);
		}
	}

	@Override
	public void onFail(ServerError error) {
		Toast.makeText(ui.activity, error.toString(), Toast.LENGTH_SHORT).show();
	}
}
