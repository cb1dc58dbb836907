/*
 * Builds and drives the bind-phone dialog. setup stores the activity, host, dialog, prefill number
 * and result pair, then inflates the layout and wires the region spinner, back key, back button
 * and verify button to listener objects that are each given this panel. requestVerifyCode disables
 * the verify button and sends the code request. setup must run first, since initLayout is what
 * assigns verifyButton and the other views that later calls use.
 */
package com.dornero.android.user.uidispose;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.s1.lib.config.SkynetConfig;
import com.s1.lib.internal.PanelHost;
import com.s1.lib.internal.ServerRequest;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.dornero.android.res.ResourceHelper;
import com.dornero.android.user.impl.AccountLoginHelper;
import com.dornero.android.user.impl.UserPlugin;
import com.dornero.android.user.impl.login.LoginActionListener;
import com.dornero.android.user.util.UiTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 绑定手机面板
 */
public final class BindPhonePanel {

	private UiTool panelHolder = null;

	Activity activity;
	PanelHost host;
	Dialog dialog = null;
	private LoginActionListener loginListener;

	/* 验证按钮 */
	Button verifyButton;
	/* 默认预存手机号 */
	String prefillPhone = "";
	/* 手机号码框 */
	EditText phoneInput = null;
	/* 手机号 */
	String phone;
	/* 国家区号：臺灣 "", 香港 852, 澳門 853 */
	String countryCode = "";
	/**
	 * Log tag; debug messages are written only when SkynetConfig.DEBUG_VERSION is set.
	 */
	String tag = "BindingPhoneUI";
	PluginResultHandler resultHandler = null;
	PluginResult result = null;

	/* 国家 */
	private Spinner countrySpinner;
	private ArrayAdapter<String> spinnerAdapter;
	/**
	 * Region names shown in the spinner; list order fixes item positions 0 to 2, in the same order
	 * as the area codes noted for countryCode.
	 */
	List<String> countryNames;

    /**
     * Fields are assigned before initLayout because it reads activity, dialog and prefillPhone;
     * the login listener comes from the AccountLoginHelper singleton for the UserPlugin instance.
     */
    public final void setup(Activity activity, PanelHost panelhost, Dialog dialog, 
                            String prenumber, PluginResultHandler resultHandler, PluginResult result) {

		this.activity = activity;
		this.host = panelhost;
		this.loginListener = AccountLoginHelper.getInstance(UserPlugin.getInstance())
				.getLoginActionListener();
		this.dialog = dialog;
		prefillPhone = prenumber;
		this.resultHandler = resultHandler;
		this.result = result;
		
		initLayout();

	}

    /**
     * 初始化ui元素
     */

	private void initLayout() {
		// The content view must be set first, otherwise the findViewById lookups below would not
		// find the panel's views.
		dialog.setContentView(ResourceHelper.getIdentifier(activity.getPackageName(), "layout",
				"dgc_binding_phone_panel"));
		phoneInput = ((EditText) dialog.findViewById(ResourceHelper.getIdentifier(activity.getPackageName(), "id",
				"dgc_phone_register_phoneNubber")));
		phoneInput.setText(prefillPhone);

		countrySpinner = (Spinner) dialog.findViewById(ResourceHelper.getIdentifier(activity.getPackageName(),
				"id", "dgc_binding_phone_spinner"));
		countryNames = new ArrayList<String>();
		countryNames.add("臺灣");
		countryNames.add("香港");
		countryNames.add("澳門");
		// The closed spinner uses the platform simple item layout, while dropdown rows use the
		// package's own item layout.
		spinnerAdapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item, countryNames);
		spinnerAdapter.setDropDownViewResource(ResourceHelper.getIdentifier(activity.getPackageName(), "layout",
				"dgc_phone_register_item"));
		countrySpinner.setAdapter(spinnerAdapter);
		countrySpinner.setOnItemSelectedListener(new CountrySelectListener(
				this));
		dialog.setOnKeyListener(new BackKeyListener(this));

		((Button) dialog.findViewById(ResourceHelper.getIdentifier(activity.getPackageName(), "id",
				"dgc_bp_backbut")))
				.setOnClickListener(new BackClickListener(this));

		// verifyButton is kept as a field because requestVerifyCode later disables it.
		verifyButton = ((Button) dialog.findViewById(ResourceHelper.getIdentifier(activity.getPackageName(), "id",
				"dgc_bp_yz")));
		verifyButton.setOnClickListener(new VerifyClickListener(this));

	}

    /**
     * 初始化各个控件，未启用
     */

	private void initWidgets() {

        // 国家化号码前缀
		countrySpinner = (Spinner) dialog.findViewById(ResourceHelper.getIdentifier(activity.getPackageName(),
				"id", "dgc_binding_phone_spinner"));
		countryNames = new ArrayList<String>();
		countryNames.add("臺灣");
		countryNames.add("香港");
		countryNames.add("澳門");
		spinnerAdapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item, countryNames);
		spinnerAdapter.setDropDownViewResource(ResourceHelper.getIdentifier(activity.getPackageName(), "layout",
				"dgc_phone_register_item"));
		countrySpinner.setAdapter(spinnerAdapter);
		countrySpinner.setOnItemSelectedListener(new CountrySelectListener(
				this));

        // 监听返回按钮
		dialog.setOnKeyListener(new BackKeyListener(this));

        // 监听返回按钮
		((Button) dialog.findViewById(ResourceHelper.getIdentifier(activity.getPackageName(), "id",
				"dgc_bp_backbut")))
				.setOnClickListener(new BackClickListener(this));

        // 验证按钮
		verifyButton = ((Button) dialog.findViewById(ResourceHelper.getIdentifier(activity.getPackageName(), "id",
				"dgc_bp_yz")));
		verifyButton.setOnClickListener(new VerifyClickListener(this));
	}

    /**
     * 请求获取验证码
     */

	public final void requestVerifyCode(String verifyphone) {
		// Disabled before sending so further taps cannot fire duplicate requests while this one is
		// pending; nothing in this method turns it back on.
		verifyButton.setClickable(false); // 请求期间不允许再点这个按钮

		if (SkynetConfig.DEBUG_VERSION) {
			Log.d(tag, "请求获取验证码");
		}
		// Parameters go as a GET query; the phone is sent exactly as passed, with no trimming or
		// country code added here.
		HashMap<String, String> queryParams = new HashMap<String, String>();
		queryParams.put("phone", verifyphone);
		queryParams.put("type", "bindPhone");// 标志绑定手机请求
		ServerRequest.request("GET", "accounts/getCode",
				queryParams, 257, null, new CodeRequestCallback(this));
	}

}
