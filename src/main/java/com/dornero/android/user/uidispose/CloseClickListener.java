package com.dornero.android.user.uidispose;

import android.view.View;

/** The drop-down arrow (and, once PopupInitRunnable ran, the question field): opens or closes the question list. */
final class CloseClickListener implements View.OnClickListener {
	final RetrievePasswordOtherUI ui;

	CloseClickListener(RetrievePasswordOtherUI ui) {
		this.ui = ui;
	}

	@Override
	public void onClick(View v) {
		if (ui.popupWindow.isShowing()) {
			ui.popupWindow.dismiss();
		} else {
			ui.closeButton.setImageResource(android.R.drawable.arrow_up_float);
			ui.popupWindow.showAsDropDown(ui.layout);
		}
	}
}
