/*
 * Shows a one-time consent dialog for the service terms and reports the user's choice to a
 * PluginResultHandler. show() reads a stored "hasAgree" flag from the "private_right" preferences
 * and either displays the dialog or reports OK to the listener at once. When the dialog is first
 * created, it requests the terms page from the server with signed device identifiers and loads the
 * reply into a WebView, or loads a bundled error page. Agreeing stores the flag and reports OK,
 * while refusing or cancelling reports CANCEL. show() must run before any click, because it is
 * what assigns the editor used on agree.
 */
package com.dornero.android.user.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.s1.lib.config.SkynetConfig;
import com.s1.lib.internal.ResponseCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.internal.ServerRequest;
import com.s1.lib.internal.SkynetCache;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.utils.DeviceUtils;
import com.s1.lib.utils.SignUtils;
import com.dornero.android.res.ResourceHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 隐私条款对话框
 *
 */
public class PrivateRightDialog extends Dialog implements View.OnClickListener {
	private String TAG = this.getClass().getSimpleName();
	private Button btnCancel, btnOk;
	private Context context;
	private PluginResultHandler listener;
	/**
	 * preferences and editor are only assigned inside isShouldShow, so they stay null until show()
	 * has been called.
	 */
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	WebView dgc_login_web;


	public PrivateRightDialog(Context context, PluginResultHandler listener) {
		super(context, ResourceHelper.getResourceId(context.getPackageName(), "style", "DGC_Pay_Dialog"));
		if (context == null || listener == null)
			new RuntimeException("context或listener为空...");
		this.context = context;
		this.listener = listener;
		initView();
	}

	/**
	 * 读取是否应该显示
	 */
	private boolean isShouldShow() {
		// Returns true until the agree button has stored hasAgree=true; a missing key reads as
		// false, so a first run always shows the dialog.
		preferences = context.getSharedPreferences("private_right", Context.MODE_PRIVATE);
		editor = preferences.edit();
		return !(preferences.getBoolean("hasAgree", false));
	}

	@Override
	public void show() {
		if (isShouldShow()) {
			super.show();
		} else {
			Log.i(TAG, "读取配置信息，不应该显示对话框...");
			listener.onHandlePluginResult(new PluginResult(PluginResult.Status.OK));
		}
	}

	private void initView() {
		int viewId = ResourceHelper.getResourceId(context.getPackageName(), "layout", "dgc_private_right_dialog");
		setContentView(viewId);
		// Touches outside do not close the dialog, so it ends only through a button or cancel().
		setCanceledOnTouchOutside(false);
		btnCancel = (Button) findViewById(ResourceHelper.getResourceId(context.getPackageName(), "id", "dgc_private_right_cancel"));
		btnOk = (Button) findViewById(ResourceHelper.getResourceId(context.getPackageName(), "id", "dgc_private_right_ok"));
		btnCancel.setOnClickListener(this);
		btnOk.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The WebView is looked up in onCreate, which runs on the first show, so the server
		// request is made only when the dialog is actually displayed.
		dgc_login_web = (WebView) findViewById(ResourceHelper.getResourceId(context.getPackageName(), "id", "dgc_login_web"));
		dgc_login_web.getSettings().setDefaultTextEncodingName("UTF-8");
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("udid", DeviceUtils.getUdid(context));
		parameters.put("channel_id", SkynetCache.get().getChannelId());
		parameters.put("imei", DeviceUtils.getImei(context));
		parameters.put("title", 3);
		// The signed string joins the same values in the same order as the parameters, with title
		// fixed at 3; the plain string is sent as "md5" and its SignUtils result as "sign".
		String md5 = "udid=" + DeviceUtils.getUdid(context) + "&channel_id=" + SkynetCache.get().getChannelId() + "&imei=" + DeviceUtils.getImei(context) + "&title=3&YOUR_SIGN_SALT";
		parameters.put("md5", md5);
		String str = SignUtils.sign(md5);
		parameters.put("sign", str);
		if (SkynetConfig.DEBUG_VERSION && md5 != null) {
			Log.d("Resp", md5.toString());
		}
		if (SkynetConfig.DEBUG_VERSION && str != null) {
			Log.d("Resp", str.toString());
		}
		Map<String, String> requestHeaders = new HashMap<String, String>();
		// Only the consumer key carries a real value; the other OAuth fields are sent as the
		// literal text "null".
		requestHeaders.put("Authorization", "OAuth oauth_consumer_key=" + SkynetCache.get().getConsumerKey() +
				", oauth_signature_method=\"null\"," +
				" oauth_signature=\"null\", oauth_timestamp=\"null\", " +
				"oauth_nonce=\"null\", oauth_version=\"1.0\", " +
				"oauth_callback=\"dgc-serviceprovision-callback\", " +
				"oauth_signature_v2=\"null\"");
		ServerRequest.request("GET", "sns/serviceprovision", parameters, requestHeaders, 257, null, new ResponseCallback() {
			@Override
			public void onSuccess(Object obj) {
				if (SkynetConfig.DEBUG_VERSION) {
					Log.d("Resq", "object:" + obj.toString());
				}
				JSONObject json;
				try {
					// A JSON reply with a negative code gets the error page; a JSON reply with
					// code >= 0, or a non-JSON body that throws JSONException, falls through and
					// is shown as HTML.
					json = new JSONObject((String) obj);
					if (json.getInt("code") < 0) {
						if (SkynetConfig.DEBUG_VERSION) {
							Log.d("Resq", "code:" + json.getInt("code"));
						}
						dgc_login_web.loadUrl("file:///android_asset/skynet/user/dgc_error.html");
						return;
					}
				} catch (JSONException e) {
				}
				dgc_login_web.loadData((String) obj, "text/html; charset=UTF-8", null);
			}

			@Override
			public void onFail(ServerError error) {
				if (SkynetConfig.DEBUG_VERSION) {
					Log.d("Resq", "error:" + error.toString());
				}
				dgc_login_web.loadUrl("file:///android_asset/skynet/user/dgc_error.html");
			}
		});
	}

	@Override
	public void cancel() {
		super.cancel();
		// Covers the back key, which reaches cancel(), so leaving that way also reports CANCEL.
		listener.onHandlePluginResult(new PluginResult(PluginResult.Status.CANCEL));
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == ResourceHelper.getResourceId(context.getPackageName(), "id", "dgc_private_right_cancel")) {
			Log.i(TAG, "点击不同意...");
			listener.onHandlePluginResult(new PluginResult(PluginResult.Status.CANCEL));
			// dismiss() rather than cancel(), so the overridden cancel() does not report CANCEL a
			// second time.
			super.dismiss();
		} else if (view.getId() == ResourceHelper.getResourceId(context.getPackageName(), "id", "dgc_private_right_ok")) {
			Log.i(TAG, "点击同意...");
			editor.putBoolean("hasAgree", true);
			// commit() writes synchronously before OK is reported, so a later show() already sees
			// the flag.
			editor.commit();
			listener.onHandlePluginResult(new PluginResult(PluginResult.Status.OK));
			super.dismiss();
		}
	}
}
