/*
 * Builds, in code alone, an account settings screen for a signed-in user, and closes at once with
 * a toast if no one is signed in. onCreate makes a scroll view holding a relative layout, and
 * initView stacks three parts in it by id: a title bar, a user info bar and a vertical list of
 * tappable rows. Each row opens its own dialog. The four dialogs kept in fields get the new
 * orientation when the device rotates. When the window regains focus, the info bar and the masked
 * phone number are reloaded from the shared UserPlugin instance.
 */
package com.dornero.android.user.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.s1.google.gson.JsonObject;
import com.s1.lib.view.TitleBarView;
import com.s1.lib.widget.PressableItemLayout;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.interfaces.ChargeFrameInterface;
import com.s1.lib.utils.DeviceUtils;
import com.dornero.android.user.impl.UserPlugin;

public class SkynetSettingsActivity extends Activity {
	/**
	 * Ids are set on views so that RelativeLayout rules (BELOW, RIGHT_OF) elsewhere in this class
	 * can refer to them; each must be set before layout runs.
	 */
	private static final int ID_BIND_PHONE_TEXTVIEW = 10004;
	private static final int ID_TIPBAR_LAYOUT = 10003, ID_CONTENT_LAYOUT = 10001, ID_HEADER_LAYOUT = 10000;
	String tag = "SettingsActivity";
	UserPlugin userPlugin;

	private float mDensity;
	private LinearLayout contentLayout;
	private UserInfoBarView tipBarLayout;
	/**
	 * Each field holds the latest dialog of its kind, replaced on every tap, so the rotation
	 * handlers can reach the one now showing.
	 */
	SettingPhoneDialog mPhoneDialog;
	SettingSafeDialog mSafeDialog;
	SettingUserNameDialog mUserNameDialog;
	SettingPwdDialog mPwdDialog;
	private TextView phoneTextView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		userPlugin = UserPlugin.getInstance();

		mDensity = DeviceUtils.getDensity(this);
		// When signed out, the activity finishes before any content view is set and initView never
		// runs, so tipBarLayout, contentLayout and phoneTextView stay null.
		if (!userPlugin.isAuthorized()) {
			userPlugin.makeToast(userPlugin.getResourceManager().getString("dgc_please_login"));
			finish();
		} else {
			ScrollView rootScrollView = new ScrollView(this);

			rootScrollView.setBackgroundColor(Color.parseColor("#f5f5f5"));
			setContentView(rootScrollView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));

			RelativeLayout rootLayout = new RelativeLayout(this);
			rootScrollView.addView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));

			// Runs only after the scroll view is the content view, so each child added next hangs
			// under it.
			initView(rootLayout);
		}

	}

	private void initView(RelativeLayout rootLayout) {
		TitleBarView titlebarLayout = new TitleBarView(this, userPlugin);
		titlebarLayout.setId(ID_HEADER_LAYOUT);
		rootLayout.addView(titlebarLayout);
		titlebarLayout.setTitle(userPlugin.getResourceManager().getString("title_account_setting"));
		titlebarLayout.setRightButtonVisible(false);
		titlebarLayout.setOnBackClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		titlebarLayout.setLeftButtonVisible(true);

		tipBarLayout = new UserInfoBarView(this);
		tipBarLayout.setId(ID_TIPBAR_LAYOUT);

		// The bar height is 112 / 3f, about 37.33 dp before dp2px turns it into pixels.
		RelativeLayout.LayoutParams tipBarLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, userPlugin.getUiTool().dp2px(112 / 3f));
		// A top margin of -1 pulls the bar up one pixel over the title bar's bottom edge.
		tipBarLayoutParams.topMargin = -1;
		tipBarLayoutParams.addRule(RelativeLayout.BELOW, ID_HEADER_LAYOUT);

		rootLayout.addView(tipBarLayout, tipBarLayoutParams);
		contentLayout = new LinearLayout(this);
		contentLayout.setId(ID_CONTENT_LAYOUT);
		contentLayout.setBackgroundDrawable(userPlugin.getResourceManager().getDrawable("dgc_setting_item_bg.9.png"));
		// These padding values are raw pixels, not dp, unlike the dp2px margins around them.
		contentLayout.setPadding(3, 1, 3, 3);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams contentLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// Only landscape and portrait set margins; any other orientation value leaves the list
		// with zero margins. The landscape sides are 100 / 3f, about 33.33 dp each, against 10 dp
		// in portrait. onConfigurationChanged repeats these same values on rotation.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			contentLP.setMargins(userPlugin.getUiTool().dp2px(100 / 3f), userPlugin.getUiTool().dp2px(10), userPlugin.getUiTool().dp2px(100 / 3f), 0);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			contentLP.setMargins(userPlugin.getUiTool().dp2px(10), userPlugin.getUiTool().dp2px(10), userPlugin.getUiTool().dp2px(10), 0);
		}
		contentLP.addRule(RelativeLayout.BELOW, ID_TIPBAR_LAYOUT);
		rootLayout.addView(contentLayout, contentLP);

		// 添加用户昵称
		PressableItemLayout modifyNameItem = new PressableItemLayout(this);
		// Padding is set on the left as 0 because getItemTextParams already adds a 10 dp left
		// margin to the label.
		modifyNameItem.setPadding(0, userPlugin.getUiTool().dp2px(10), userPlugin.getUiTool().dp2px(10), 0);
		// Each row gets the same state colors and the same layout, then a label, an arrow and a
		// dividing line below it in the list.
		modifyNameItem.setStateColors(0, Color.parseColor("#f5f5f5"));
		contentLayout.addView(modifyNameItem, getItemParams());
		modifyNameItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new dialog is made on each tap and stored in the field so showPortrait and
				// showLanscape can re-orient it.
				mUserNameDialog = new SettingUserNameDialog(SkynetSettingsActivity.this, userPlugin);
				mUserNameDialog.show();
			}
		});

		TextView modifyNickNameText = new TextView(this);
		modifyNickNameText.setTextColor(Color.parseColor("#333333"));
		// 13 * 4 / 3f is about 17.33 sp.
		modifyNickNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13 * 4 / 3f);
		modifyNickNameText.setText(userPlugin.getResourceManager().getString("string_modify_name"));
		modifyNameItem.addView(modifyNickNameText, getItemTextParams());

		modifyNameItem.addView(getArror());

		contentLayout.addView(getDevidingLine());
		// 添加密码

		PressableItemLayout modifyPassWordItem = new PressableItemLayout(this);
		modifyPassWordItem.setPadding(0, userPlugin.getUiTool().dp2px(10), userPlugin.getUiTool().dp2px(10), 0);
		modifyPassWordItem.setStateColors(0, Color.parseColor("#f5f5f5"));
		contentLayout.addView(modifyPassWordItem, getItemParams());
		modifyPassWordItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPwdDialog = new SettingPwdDialog(SkynetSettingsActivity.this, userPlugin);
				mPwdDialog.show();
			}
		});

		TextView modifyPassWordText = new TextView(this);
		modifyPassWordText.setTextColor(Color.parseColor("#333333"));
		modifyPassWordText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13 * 4 / 3f);
		modifyPassWordText.setText(userPlugin.getResourceManager().getString("string_set_pwd"));
		modifyPassWordItem.addView(modifyPassWordText, getItemTextParams());

		modifyPassWordItem.addView(getArror());

		contentLayout.addView(getDevidingLine());
		// 手机绑定
		PressableItemLayout bindPhoneItem = new PressableItemLayout(this);
		bindPhoneItem.setPadding(0, userPlugin.getUiTool().dp2px(10), userPlugin.getUiTool().dp2px(10), 0);
		bindPhoneItem.setStateColors(0, Color.parseColor("#f5f5f5"));
		contentLayout.addView(bindPhoneItem, getItemParams());
		bindPhoneItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPhoneDialog = new SettingPhoneDialog(SkynetSettingsActivity.this, userPlugin);
				mPhoneDialog.show();
			}
		});

		{
			TextView bindPhoneNumText = new TextView(this);
			// The label needs this id because phoneTextView below is placed RIGHT_OF it.
			bindPhoneNumText.setId(ID_BIND_PHONE_TEXTVIEW);
			bindPhoneNumText.setTextColor(Color.parseColor("#333333"));
			bindPhoneNumText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13 * 4 / 3f);
			bindPhoneNumText.setText(userPlugin.getResourceManager().getString("string_bind_phone"));
			bindPhoneItem.addView(bindPhoneNumText, getItemTextParams());

			phoneTextView = new TextView(this);
			phoneTextView.setTextColor(Color.parseColor("#4178c9"));
			phoneTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13 * 4 / 3f);
			{// 将手机中间的字符替换
				// The number is shown only when privacy info exists, the mobile is marked active
				// and the string is not empty; otherwise the view stays blank. For "12345678901"
				// the text becomes "123" + "****" + "8901", that is "123****8901".
				if (userPlugin.getPrivacyInfo() != null && userPlugin.getPrivacyInfo().is_mobile_activate
						&& !TextUtils.isEmpty(userPlugin.getPrivacyInfo().mobile)) {
					String mobile = userPlugin.getPrivacyInfo().mobile;
					phoneTextView.setText(mobile.substring(0, 3) + "****" + mobile.substring(7));
				}
			}
			RelativeLayout.LayoutParams phoneNumTextParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			phoneNumTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
			phoneNumTextParams.addRule(RelativeLayout.RIGHT_OF, ID_BIND_PHONE_TEXTVIEW);
			bindPhoneItem.addView(phoneTextView, phoneNumTextParams);
		}
		bindPhoneItem.addView(getArror());

		contentLayout.addView(getDevidingLine());

		PressableItemLayout safeCheckItem = new PressableItemLayout(this);
		safeCheckItem.setPadding(0, userPlugin.getUiTool().dp2px(10), userPlugin.getUiTool().dp2px(10), 0);
		safeCheckItem.setStateColors(0, Color.parseColor("#f5f5f5"));
		contentLayout.addView(safeCheckItem, getItemParams());
		safeCheckItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSafeDialog = new SettingSafeDialog(SkynetSettingsActivity.this, userPlugin);
				mSafeDialog.show();
			}
		});

		TextView safeCheckText = new TextView(this);
		safeCheckText.setTextColor(Color.parseColor("#333333"));
		safeCheckText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13 * 4 / 3f);
		safeCheckText.setText(userPlugin.getResourceManager().getString("string_pwd_safe"));
		safeCheckItem.addView(safeCheckText, getItemTextParams());

		safeCheckItem.addView(getArror());

		contentLayout.addView(getDevidingLine());

		PressableItemLayout autoLoginItem = new PressableItemLayout(this);
		autoLoginItem.setPadding(0, userPlugin.getUiTool().dp2px(10), userPlugin.getUiTool().dp2px(10), 0);
		autoLoginItem.setStateColors(0, Color.parseColor("#f5f5f5"));
		contentLayout.addView(autoLoginItem, getItemParams());
		autoLoginItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This dialog is not kept in a field, so rotation does not pass its orientation
				// on.
				new SettingAutoLoginDialog(SkynetSettingsActivity.this, userPlugin).show();
			}
		});

		TextView autoLoginText = new TextView(this);
		autoLoginText.setTextColor(Color.parseColor("#333333"));
		autoLoginText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13 * 4 / 3f);
		// This label comes from the app's own Android resources, looked up by name through
		// getIdentifier, not from the plugin's resource manager that the other rows use.
		autoLoginText.setText(getResources().getString(getResources().getIdentifier("dgc_pop_auto_login", "string", getPackageName())));
		autoLoginItem.addView(autoLoginText, getItemTextParams());

		autoLoginItem.addView(getArror());

		contentLayout.addView(getDevidingLine());

		// 添加乐豆充值项

		PressableItemLayout rechargeItem = new PressableItemLayout(this);
		rechargeItem.setPadding(0, userPlugin.getUiTool().dp2px(10), userPlugin.getUiTool().dp2px(10), 0);
		rechargeItem.setStateColors(0, Color.parseColor("#f5f5f5"));
		contentLayout.addView(rechargeItem, getItemParams());
		rechargeItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				Log.e(tag, "乐豆充值");

				// The Handler is made on the first tap. Click callbacks run on the UI thread, so
				// it binds to the main looper.
				if (null == mHandler) {
					mHandler = new Handler();
				}
				final Runnable showChargeView = new Runnable() {

					@Override
					public void run() {

						// On OK, the raw message is read as a Gson JsonObject, and extra_info,
						// order_id and server_id are each read as strings; only the order id is
						// logged. Any other status logs the result message.
						PluginResultHandler handle = new PluginResultHandler() {

							@Override
							public void onHandlePluginResult(PluginResult pluginResult) {

								if (pluginResult.getStatus() == PluginResult.Status.OK) {
									JsonObject obj = (JsonObject) pluginResult.getRawMessage();
									String extra = obj.get("extra_info").getAsString();

									String orderId = obj.get("order_id").getAsString();
									String serverId = obj.get("server_id").getAsString();

									Log.e(tag, "onComplete, orderId = " + orderId);
								} else {
									Log.e(tag, "onFail, errorMsg = " + pluginResult.getMessage());
								}
							}
						};

						// 支付插件
						ChargeFrameInterface payPlugin = (ChargeFrameInterface) PluginManager.getDefault(null).findPlugin("charge");

						// Two fixed strings are passed: "extra", and 12 turned into the string
						// "12".
						payPlugin.showChargeView("extra", 12 + "", handle);
					}
				};

				// Posting runs showChargeView in a later pass of the main loop, after this click
				// callback has returned.
				mHandler.post(showChargeView);
			}
		});
		TextView rechargeText = new TextView(this);
		rechargeText.setTextColor(Color.parseColor("#333333"));
		rechargeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13 * 4 / 3f);
		rechargeText.setText(userPlugin.getResourceManager().getString("string_ledou_recharge"));
		rechargeItem.addView(rechargeText, getItemTextParams());

		rechargeItem.addView(getArror());
		// The recharge row is built but set to GONE, so it takes no space and cannot be tapped
		// unless it is made visible again.
		rechargeItem.setVisibility(View.GONE);
	}

	Handler mHandler;

	/**
	 * Returns a new full-width line one pixel high on each call, since a view can have only one
	 * parent.
	 */
	private ImageView getDevidingLine() {
		ImageView devidingLine = new ImageView(this);
		devidingLine.setBackgroundColor(Color.parseColor("#f0f0f0"));
		devidingLine.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 1));
		return devidingLine;
	}

	/**
	 * Each call makes a new arrow, pinned to the row's right edge 10 dp in from it and centred
	 * vertically, so that every row gets its own copy.
	 */
	private ImageView getArror() {
		ImageView arrorImage = new ImageView(this);
		arrorImage.setBackgroundDrawable(userPlugin.getResourceManager().getDrawable("dgc_arror.png"));
		RelativeLayout.LayoutParams arrorParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		arrorParams.addRule(RelativeLayout.CENTER_VERTICAL);
		arrorParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		arrorParams.setMargins(0, 0, userPlugin.getUiTool().dp2px(10), 0);
		arrorImage.setLayoutParams(arrorParams);
		return arrorImage;
	}

	/**
	 * Row height is 136 / 3f, about 45.33 dp before conversion.
	 */
	private RelativeLayout.LayoutParams getItemParams() {
		return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, userPlugin.getUiTool().dp2px(136 / 3f));
	}

	private RelativeLayout.LayoutParams getItemTextParams() {
		RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		itemParams.addRule(RelativeLayout.CENTER_VERTICAL);

		itemParams.leftMargin = userPlugin.getUiTool().dp2px(10);
		return itemParams;
	}

		@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			super.onConfigurationChanged(newConfig);
			// The margin set in initView is changed in place on the view's existing params, then
			// applied again by setLayoutParams so the new margins are laid out.
			RelativeLayout.LayoutParams contentLP = (android.widget.RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				contentLP.setMargins(userPlugin.getUiTool().dp2px(100 / 3f), userPlugin.getUiTool().dp2px(10), userPlugin.getUiTool().dp2px(100 / 3f), 0);
				// The margin is updated first, then any dialog now showing gets the new
				// orientation.
				showLanscape();
			} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				contentLP.setMargins(userPlugin.getUiTool().dp2px(10), userPlugin.getUiTool().dp2px(10), userPlugin.getUiTool().dp2px(10), 0);
				showPortrait();
			}
			contentLayout.setLayoutParams(contentLP);
		} catch (Exception e) {

		}
	}

	// dialogs take 0 for portrait and 1 for landscape
	private void showPortrait() {
		// Because of the else-if chain, only the first showing dialog in this order is updated:
		// name, password, safety, phone.
		if (mUserNameDialog != null && mUserNameDialog.isShowing()) {
			mUserNameDialog.setOrientation(0);
		} else if (mPwdDialog != null && mPwdDialog.isShowing()) {
			mPwdDialog.setOrientation(0);
		} else if (mSafeDialog != null && mSafeDialog.isShowing()) {
			mSafeDialog.setOrientation(0);
		} else if (mPhoneDialog != null && mPhoneDialog.isShowing()) {
			mPhoneDialog.setOrientation(0);
		}
	}

	/**
	 * This mirrors showPortrait but passes 1, in the same order of checks.
	 */
	private void showLanscape() {
		if (mUserNameDialog != null && mUserNameDialog.isShowing()) {
			mUserNameDialog.setOrientation(1);
		} else if (mPwdDialog != null && mPwdDialog.isShowing()) {
			mPwdDialog.setOrientation(1);
		} else if (mSafeDialog != null && mSafeDialog.isShowing()) {
			mSafeDialog.setOrientation(1);
		} else if (mPhoneDialog != null && mPhoneDialog.isShowing()) {
			mPhoneDialog.setOrientation(1);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		System.err.println("windows change=" + hasFocus);
		// Runs on each regain of focus, for example when a dialog over this screen closes, so the
		// name, level and phone number are read again from the plugin.
		if (hasFocus) {
			tipBarLayout.setName((String) userPlugin.getExtendValue("NICK_NAME"));
			tipBarLayout.setLevel();
			// This uses the same masking rule as initView. If the check fails, the text set
			// earlier is kept and not cleared.
			if (userPlugin.getPrivacyInfo() != null && userPlugin.getPrivacyInfo().is_mobile_activate
					&& !TextUtils.isEmpty(userPlugin.getPrivacyInfo().mobile)) {
				String mobile = userPlugin.getPrivacyInfo().mobile;
				phoneTextView.setText(mobile.substring(0, 3) + "****" + mobile.substring(7));
			}
		}

	}

	/**
	 * Only calls through to the parent. The dialog fields and mHandler are not released here.
	 */
	protected void onDestroy() {
		super.onDestroy();
	}
}
