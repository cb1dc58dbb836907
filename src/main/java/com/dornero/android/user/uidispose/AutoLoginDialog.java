package com.dornero.android.user.uidispose;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.dornero.android.res.ResourceHelper;
import com.s1.lib.plugin.PluginResultHandler;

/**
 * Shown while a remembered account logs in with its stored password (the login dialog's Login with
 * the stored-password text). AutoLoginDialogCallback runs the login; its result comes to this
 * dialog's handler (AutoLoginResultHandler), and PluginResultRunnable closes the dialog and hands an
 * OK on to the login's listener. After a failure the login dialog stays, with the server's message.
 */
public class AutoLoginDialog extends Dialog {
	final Handler handler = new Handler(Looper.getMainLooper());
	final PluginResultHandler listener;

	public AutoLoginDialog(Activity activity, String account, PluginResultHandler listener) {
		super(activity, ResourceHelper.getIdentifier(activity.getPackageName(), "style", "DGC_Pay_Dialog"));
		this.listener = listener;
		setCancelable(false);
		TextView text = new TextView(activity);
		int padding = (int) (20 * activity.getResources().getDisplayMetrics().density);
		text.setPadding(padding, padding, padding, padding);
		text.setText(activity.getString(ResourceHelper.getIdentifier(activity.getPackageName(), "string",
				"dgc_auto_login_now"), account));
		setContentView(text);
	}

	/** Shows the dialog, then logs the account in with its password. */
	public void login(String account, String password) {
		show();
		handler.post(new AutoLoginDialogCallback(this, account, password));
	}
}
