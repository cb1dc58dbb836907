package com.dornero.android.user.uidispose;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dornero.android.res.ResourceHelper;
import com.dornero.android.user.impl.UserPlugin;
import com.s1.lib.internal.ServerRequest;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

import java.util.HashMap;

/**
 * The bind-phone panel once the code is sent: the code row and the bind button show, and the verify
 * button asks for the code again after a minute (GetCodeCallback). The bind (POST
 * accounts/accountBind, type mobile, for the signed-in account) goes to BindPhoneCallback, which
 * hands the pending login result on.
 */
final class BindPhoneState implements View.OnClickListener {
	final Context context;
	final PluginResultHandler resultHandler;
	final PluginResult result;
	final String tag;
	final Dialog dialog;
	final View loadingView;
	final Button verifyButton;
	private final String phone;
	private final EditText codeInput;

	BindPhoneState(BindPhonePanel panel) {
		context = panel.activity;
		resultHandler = panel.resultHandler;
		result = panel.result;
		tag = panel.tag;
		dialog = panel.dialog;
		phone = panel.phone;
		verifyButton = panel.verifyButton;
		loadingView = view("dgc_bp_loading");
		codeInput = (EditText) view("dgc_bp_code");
		view("dgc_bp_code_layout").setVisibility(View.VISIBLE);
		view("dgc_bp_bind").setOnClickListener(this);
		verifyButton.setOnClickListener(this);
		waitToResend();
	}

	private View view(String id) {
		return dialog.findViewById(ResourceHelper.getIdentifier(context.getPackageName(), "id", id));
	}

	/** "Code sent" shows and the verify button rests for a minute. */
	private void waitToResend() {
		loadingView.setVisibility(View.VISIBLE);
		verifyButton.setClickable(false);
		verifyButton.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadingView.setVisibility(View.GONE);
				verifyButton.setClickable(true);
			}
		}, 60000);
	}

	@Override
	public void onClick(View v) {
		HashMap<String, String> params = new HashMap<String, String>();
		if (v == verifyButton) {
			waitToResend();
			params.put("phone", phone);
			params.put("type", "bindPhone");
			ServerRequest.request("GET", "accounts/getCode", params, 257, null, new GetCodeCallback(this));
			return;
		}
		String code = codeInput.getText().toString().trim();
		if (code.length() == 0) {
			UserPlugin plugin = UserPlugin.getInstance();
			plugin.makeToast(plugin.getString("dgc_input_access_code"));
			return;
		}
		params.put("mobile", phone);
		params.put("code", code);
		params.put("type", "mobile");
		ServerRequest.request("POST", "accounts/accountBind", params, 4353, null, new BindPhoneCallback(this));
	}
}
