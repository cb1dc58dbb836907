package com.dornero.android.user.uidispose;

/** Run once the page is laid out: a tap on the question field opens the question list too. */
final class PopupInitRunnable implements Runnable {
	final RetrievePasswordOtherUI ui;

	PopupInitRunnable(RetrievePasswordOtherUI ui) {
		this.ui = ui;
	}

	@Override
	public void run() {
		ui.questionEdit.setOnClickListener(new CloseClickListener(ui));
	}
}
