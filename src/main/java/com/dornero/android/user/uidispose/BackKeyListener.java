package com.dornero.android.user.uidispose;

/** The back key on the bind-phone panel: as its back button. */
final class BackKeyListener extends BackClickListener {
	BackKeyListener(BindPhonePanel panel) {
		super(panel);
	}
}
