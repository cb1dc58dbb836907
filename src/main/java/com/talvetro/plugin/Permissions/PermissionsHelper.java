/*
 * A single shared instance holds one request at a time (activity, permissions, after-hint, must
 * flag and listener), and each onPermissionsAuthorization call overwrites them. The host activity
 * must pass its onRequestPermissionsResult and onRestart calls here, because those drive the rest
 * of the flow. Every path that ends a request goes through answer, which clears the listener, so
 * each request is answered at most once and stray results after that are ignored.
 */
package com.talvetro.plugin.Permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Runtime permissions. The before-hint explains the request before the system asks; when a
 * permission is refused and the request is a must, the after-hint offers the app's settings page,
 * and the answer waits until the user comes back (onRestart). The listener gets a Bundle of
 * permission name to grant code, 0 being granted.
 */
public class PermissionsHelper {
	/**
	 * Results with any other request code are ignored, so the host can pass every permission
	 * result here.
	 */
	public static final int REQUEST_CODE = 0x5101;
	private static PermissionsHelper helper;

	private Activity activity;
	private String[] permissions;
	private String afterHint;
	private boolean must;
	private onPermissionsResultLister listener;
	/**
	 * Set only when the after-hint sends the user to settings; onRestart answers only while it is
	 * set.
	 */
	private boolean inSettings;

	public static synchronized PermissionsHelper getPermissionsHelper() {
		if (helper == null) {
			helper = new PermissionsHelper();
		}
		return helper;
	}

	public void onPermissionsAuthorization(Activity activity, String[] permissions, String beforeHint, String afterHint,
			boolean must, onPermissionsResultLister listener) {
		this.activity = activity;
		this.permissions = permissions;
		this.afterHint = afterHint;
		this.must = must;
		this.listener = listener;
		// Nothing is missing: answers at once with the current grants, each 0, and shows no
		// dialog.
		if (refused().isEmpty()) {
			answer(current());
		} else if (TextUtils.isEmpty(beforeHint)) {
			activity.requestPermissions(permissions, REQUEST_CODE);
		} else {
			new AlertDialog.Builder(activity).setMessage(beforeHint).setCancelable(false)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Reads the fields at click time, so if a newer call comes before OK
							// is tapped, its permissions are the ones requested.
							PermissionsHelper.this.activity.requestPermissions(PermissionsHelper.this.permissions, REQUEST_CODE);
						}
					}).show();
		}
	}

	/** The permissions not granted yet. */
	private Bundle refused() {
		Bundle refused = new Bundle();
		for (String p : permissions) {
			if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
				// Only the keys matter: the caller only tests whether the Bundle is empty.
				refused.putInt(p, PackageManager.PERMISSION_DENIED);
			}
		}
		return refused;
	}

	private Bundle current() {
		Bundle result = new Bundle();
		for (String p : permissions) {
			result.putInt(p, activity.checkSelfPermission(p));
		}
		return result;
	}

	private void answer(Bundle result) {
		onPermissionsResultLister l = listener;
		// Cleared before the call, so a listener that starts a new request inside its callback
		// keeps its new listener, and no later path can answer this request a second time.
		listener = null;
		if (l != null) {
			l.onPermissionsResult(result);
		}
	}

	public void onRequestPermissionsResult(int requestCode, String[] names, int[] grantResults) {
		// listener is null once the request is answered, so a duplicate or late result does
		// nothing.
		if (requestCode != REQUEST_CODE || listener == null) {
			return;
		}
		final Bundle result = new Bundle();
		boolean refused = false;
		for (int i = 0; i < names.length; i++) {
			result.putInt(names[i], grantResults[i]);
			// For example, grantResults {0, -1} sets refused to true through the second entry.
			refused |= grantResults[i] != PackageManager.PERMISSION_GRANTED;
		}
		// The after-hint dialog shows only when something was refused, the request is a must, and
		// an after-hint was given; otherwise the system's results are answered now.
		if (!refused || !must || TextUtils.isEmpty(afterHint)) {
			answer(result);
			return;
		}
		new AlertDialog.Builder(activity).setMessage(afterHint).setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The answer waits: onRestart reads the grants again when the user comes
						// back, because the settings page sends no result.
						inSettings = true;
						activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
								Uri.fromParts("package", activity.getPackageName(), null)));
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Declining settings answers with the results from the system dialog,
						// refusals included.
						answer(result);
					}
				}).show();
	}

	/** Back from the settings page: answers with the grants as they are now. */
	public void onRestart() {
		if (inSettings) {
			inSettings = false;
			answer(current());
		}
	}
}
