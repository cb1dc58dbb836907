/*
 * Runnable that completes a login the channel already resolved, as in the "ledou" account path: it
 * dismisses the loading dialog and sends an OK result. Only extra_info, game_id, open_id and
 * session_id are copied from the extras map, and a missing key gives a null property. The status
 * is always OK, even after an account switch.
 */
package com.dornero.android.joint.login;

import com.s1.google.gson.JsonObject;
import com.s1.lib.plugin.PluginResult;

import java.util.HashMap;

final class LoginSuccessNotifier implements Runnable {

	final LoginManager loginManager;

	final HashMap extras;

	LoginSuccessNotifier(LoginManager manager, HashMap hashmap) {
		super();
		loginManager = manager;
		extras = hashmap;

	}

	public final void run() {

		if (loginManager.loadingDialog != null) {
			loginManager.loadingDialog.dismissLoading();
		}

		if (loginManager.resultHandler != null) {
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("extra_info", (String) extras.get("extra_info"));
			jsonObject.addProperty("game_id", (String) extras.get("game_id"));
			jsonObject.addProperty("open_id", (String) extras.get("open_id"));
			jsonObject.addProperty("session_id", (String) extras.get("session_id"));
			loginManager.resultHandler.onHandlePluginResult(new PluginResult(
					PluginResult.Status.OK, jsonObject));
		}
	}
}
