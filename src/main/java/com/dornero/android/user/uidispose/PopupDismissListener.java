package com.dornero.android.user.uidispose;

import android.widget.PopupWindow;

/** The question list closed: the arrow points down again. */
final class PopupDismissListener implements PopupWindow.OnDismissListener {
	final RetrievePasswordOtherUI ui;

	PopupDismissListener(RetrievePasswordOtherUI ui) {
		this.ui = ui;
	}

	@Override
	public void onDismiss() {
		ui.closeButton.setImageResource(android.R.drawable.arrow_down_float);
	}
}
