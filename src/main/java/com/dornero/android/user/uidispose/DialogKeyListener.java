package com.dornero.android.user.uidispose;

/** The back key on the security-question page: as its back button. */
final class DialogKeyListener extends BackClickListener {
	DialogKeyListener(RetrievePasswordOtherUI ui) {
		super(ui);
	}
}
