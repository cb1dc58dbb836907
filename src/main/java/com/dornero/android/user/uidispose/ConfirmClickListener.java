/*
 * Checks the recovery form on a tap and starts the protect-info fetch only when all three trimmed
 * fields hold text; otherwise it toasts one hint and sends nothing.
 */
package com.dornero.android.user.uidispose;

import android.view.View;

import com.dornero.android.user.impl.UserPlugin;

/** Confirm: with the account, the question and its answer typed, the account's protect info is asked for. */
final class ConfirmClickListener implements View.OnClickListener {
	final RetrievePasswordOtherUI ui;

	ConfirmClickListener(RetrievePasswordOtherUI ui) {
		this.ui = ui;
	}

	@Override
	public void onClick(View v) {
		String name = ui.userEdit.getText().toString().trim();
		String question = ui.questionEdit.getText().toString().trim();
		String answer = ui.answerEdit.getText().toString().trim();
		// The first empty field wins, in the order name, question, answer: an empty name and an
		// empty answer together toast only the name hint.
		String missing = name.length() == 0 ? "char_modify_user" : question.length() == 0 ? "dgc_input_safe_question"
				: answer.length() == 0 ? "dgc_input_safe_answer" : null;
		if (missing != null) {
			UserPlugin plugin = UserPlugin.getInstance();
			plugin.makeToast(plugin.getString(missing));
		} else {
			RetrievePasswordOtherUI.fetchProtectInfo(ui, name, question, answer);
		}
	}
}
