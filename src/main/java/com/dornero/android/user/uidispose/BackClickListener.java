package com.dornero.android.user.uidispose;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

/**
 * Back on a panel, by its back button or (BackKeyListener, DialogKeyListener) the back key: the
 * bind-phone panel closes and hands the pending login result on unbound; the security-question
 * page closes.
 */
class BackClickListener implements View.OnClickListener, DialogInterface.OnKeyListener {
	private final BindPhonePanel panel;
	private final RetrievePasswordOtherUI ui;

	BackClickListener(BindPhonePanel panel) {
		this.panel = panel;
		this.ui = null;
	}

	BackClickListener(RetrievePasswordOtherUI ui) {
		this.panel = null;
		this.ui = ui;
	}

	@Override
	public void onClick(View v) {
		if (panel != null) {
			panel.resultHandler.onHandlePluginResult(panel.result);
			panel.dialog.dismiss();
		} else {
			ui.dialog.dismiss();
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		if (event.getAction() == KeyEvent.ACTION_UP) {
			onClick(null);
		}
		return true;
	}
}
