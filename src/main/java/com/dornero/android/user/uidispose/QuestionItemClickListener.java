package com.dornero.android.user.uidispose;

import android.view.View;
import android.widget.AdapterView;

/** A question picked from the list goes into the question field. */
final class QuestionItemClickListener implements AdapterView.OnItemClickListener {
	final RetrievePasswordOtherUI ui;

	QuestionItemClickListener(RetrievePasswordOtherUI ui) {
		this.ui = ui;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ui.selectedPosition = position;
		ui.questionEdit.setText(ui.questions.get(position));
		ui.popupWindow.dismiss();
	}
}
