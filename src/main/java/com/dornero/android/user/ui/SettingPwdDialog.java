/*
 * Builds a password-change dialog entirely in code, as a translucent full-screen window with a
 * centered panel holding a title bar, an account bar, old and new password rows and a confirm
 * button. The constructor creates the panel and calls initView, which adds the header and account
 * bar and creates the content area that switchMainLayout fills. switchMainLayout stores the two
 * input fields in fields that the confirm listener later reads, so it must run before any click.
 * The listener checks the input and calls modifyPwd, which posts the change and dismisses the
 * dialog on success.
 */
package com.dornero.android.user.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.s1.lib.internal.ResponseCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.internal.ServerRequest;
import com.s1.lib.utils.DeviceUtils;
import com.s1.lib.utils.DrawableUtils;
import com.s1.lib.view.TitleBarView;
import com.dornero.android.user.impl.UserPlugin;
import com.dornero.android.user.util.UiTool;
import com.dornero.android.user.widget.ClearableEditText;
import com.dornero.android.user.widget.DialogSize;

import java.util.HashMap;

public class SettingPwdDialog extends Dialog {
	/**
	 * Text size in sp, shared by the row labels and both input fields.
	 */
	private final int label_size = 15;
	private String tag = "SettingPwdDialog";
	/**
	 * View ids used as RelativeLayout anchors; with a base of 10010 the others come out as 10104,
	 * 10100, 10106, 10107, 10101 and 10102, all distinct.
	 */
	private static final int ID_HEADER_LAYOUT = 10010;
	private static final int ID_ACCOUNTS_LAYOUT = ID_HEADER_LAYOUT + 94;
	private static final int ID_CONTENT_LAYOUT = ID_HEADER_LAYOUT + 90;
	private static final int ID_OLD_LAYOUT = ID_HEADER_LAYOUT + 96;
	private static final int ID_NEW_LAYOUT = ID_HEADER_LAYOUT + 97;

	private static final int ID_OLD_TEXTVIEW = ID_HEADER_LAYOUT + 91;
	private static final int ID_NEW_TEXTVIEW = ID_HEADER_LAYOUT + 92;

	private RelativeLayout mContent;
	Activity mActivity;
	private UiTool uiTool;
	UserPlugin userPlugin;
	ClearableEditText old_pwd_input, new_pwd_input;

	public SettingPwdDialog(Activity activity, UserPlugin userPlugin) {
		super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.mActivity = activity;
		this.userPlugin = userPlugin;
		uiTool = userPlugin.getUiTool();
		setCancelable(true);
		// A transparent layer fills the window, so only the centered panel is visible over the
		// activity.
		RelativeLayout backgroundLayer = new RelativeLayout(activity);
		backgroundLayer.setBackgroundColor(0x00000000);
		this.setContentView(backgroundLayer, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		DialogSize dialogSize = new DialogSize(mActivity);
		RelativeLayout infoLayout = new RelativeLayout(activity);
		infoLayout.setBackgroundDrawable(userPlugin
				.getDrawable("dgc_window_bg.9.png"));
		// Panel size is picked once, from the orientation at construction time; a later rotation
		// does not resize it.
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				DeviceUtils.isLandscape(activity) ? dialogSize.landscapeWidth : dialogSize.portraitWidth,
				DeviceUtils.isLandscape(activity) ? dialogSize.landscapeHeight : dialogSize.portraitHeight);
		rl.addRule(RelativeLayout.CENTER_IN_PARENT);
		backgroundLayer.addView(infoLayout, rl);
		initView(infoLayout);

	}

	private void initView(RelativeLayout container) {

		initHeadView(container);// 加入头部控制栏
		initUserInfoBarView(container);

		RelativeLayout contentRl = new RelativeLayout(mActivity);
		contentRl.setId(ID_CONTENT_LAYOUT);
		mContent = contentRl;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		if (DeviceUtils.isLandscape(mActivity)) {
			params.setMargins(uiTool.dipToPx(100f / 3), uiTool.dipToPx(10f),
					uiTool.dipToPx(80f / 3), 0);
		} else {
			params.setMargins(uiTool.dipToPx(10f), uiTool.dipToPx(10f), uiTool.dipToPx(10f), 0);
		}
		// addRule with the same verb overwrites the earlier subject, so only the second BELOW rule
		// takes effect: the content sits under the account bar, which is itself placed under the
		// header.
		params.addRule(RelativeLayout.BELOW, ID_HEADER_LAYOUT);
		params.addRule(RelativeLayout.BELOW, ID_ACCOUNTS_LAYOUT);
		container.addView(contentRl, params);
		// Must run after mContent is assigned, because switchMainLayout adds every row to it.
		switchMainLayout();// 切换主界面
	}

	/** 返回按钮：关闭对话框 */
	private View.OnClickListener mCloseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SettingPwdDialog.this.cancel();
		}
	};
	/**
	 * Checks run in order and stop at the first failure, so the user sees only one toast per
	 * click; both values are trimmed first, so surrounding spaces are neither checked nor sent.
	 */
	private View.OnClickListener mCompleteListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String oldPwd = old_pwd_input.getText().toString().trim();
			String newPwd = new_pwd_input.getText().toString().trim();
			if (TextUtils.isEmpty(oldPwd)) {
				userPlugin.makeToast(userPlugin.getResourceManager().getString(
						"dgc_input_old_pwd"));
				return;
			}

			if (TextUtils.isEmpty(newPwd)) {
				userPlugin.makeToast(userPlugin.getResourceManager().getString(
						"dgc_input_new_pwd"));
				return;
			}

			// The length check comes before the pattern so each case gets its own message: "abc"
			// fails here, while the seven-character "abc-def" passes here and fails the pattern
			// because of the hyphen.
			if (newPwd.length() < 6 || newPwd.length() > 12) {
				userPlugin.makeToast(userPlugin.getResourceManager().getString(
						"chat_register_password_invalid_1"));
				return;
			}

			if (!newPwd.matches("[a-zA-Z0-9_]{6,12}")) {
				userPlugin.makeToast(userPlugin.getResourceManager().getString(
						"chat_register_password_invalid_2"));
				return;
			}

			modifyPwd(oldPwd, newPwd);
		}
	};

	private void initHeadView(RelativeLayout root) {
		// The back button cancels the dialog through mCloseListener; the right button is hidden.
		TitleBarView titleBar = new TitleBarView(mActivity, userPlugin);
		titleBar.setId(ID_HEADER_LAYOUT);
		titleBar.setTitle(userPlugin.getResourceManager().getString("title_set_pwd"));
		titleBar.setBackButtonDrawable(DrawableUtils.createSelector(
				userPlugin.getDrawable("dgc_image_back_normal.png"),
				userPlugin.getDrawable("dgc_image_back_press.png")));
		titleBar.setBackListener(mCloseListener);
		titleBar.setRightButtonVisibility(View.GONE);

		root.addView(titleBar);
	}

	// 用户信息栏
	private void initUserInfoBarView(RelativeLayout root) {
		RelativeLayout userInfoBarView = new NewUserInfoBarView(
				mActivity);
		userInfoBarView.setId(ID_ACCOUNTS_LAYOUT);
		userInfoBarView.setBackgroundDrawable(userPlugin
				.getDrawable("dgc_bar_account_info.png"));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, uiTool.scaleToPx(52f));
		params.addRule(RelativeLayout.BELOW, ID_HEADER_LAYOUT);
		// The negative top margin pulls the account bar 8 scaled units up, so it overlaps the
		// bottom of the title bar.
		params.topMargin = -uiTool.scaleToPx(8f);
		params.leftMargin = uiTool.scaleToPx(3f);
		params.rightMargin = uiTool.scaleToPx(3f);
		root.addView(userInfoBarView, params);
	}

	/**
	 * Clearing mContent first means a repeat call rebuilds the rows instead of stacking them; it
	 * also creates fresh input fields, replacing the ones the confirm listener reads.
	 */
	private void switchMainLayout() {
		if (mContent != null) {
			mContent.removeAllViews();
		}
		RelativeLayout parent = mContent;
		// 修改原密码
		RelativeLayout modify_old_pwd = new RelativeLayout(mActivity);
		modify_old_pwd.setId(ID_OLD_LAYOUT);
		modify_old_pwd.setBackgroundDrawable(DrawableUtils.createSelector(
				userPlugin.getResourceManager().getDrawable("dgc_item_bg_normal.9.png"),
				userPlugin.getResourceManager().getDrawable("dgc_item_bg_press.9.png")));
		// Passing -1 adds no BELOW rule, so the old-password row sits at the top of the content
		// area.
		parent.addView(modify_old_pwd, getItemParams(-1));

		TextView hint = new TextView(mActivity);
		hint.setId(ID_OLD_TEXTVIEW);
		hint.setTextColor(Color.BLACK);
		hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, label_size);
		hint.setText(userPlugin.getResourceManager().getString("string_old_pwd"));

		modify_old_pwd.addView(hint, getItemTextParams());// 提示

		old_pwd_input = getClearEditText();
		// The old-password field is prefilled with the value from getSystemPwd and masked, while
		// the new-password field below uses a visible-password type, so its text is shown as
		// typed.
		old_pwd_input.setText(userPlugin.getSystemPwd());
		old_pwd_input
				.setInputType(EditorInfo.TYPE_CLASS_TEXT
						| EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
		modify_old_pwd.addView(old_pwd_input, getEtParams(ID_OLD_TEXTVIEW));// 输入框

		// 输入新密码
		RelativeLayout modify_new_pwd = new RelativeLayout(mActivity);
		modify_new_pwd.setId(ID_NEW_LAYOUT);
		modify_new_pwd.setBackgroundDrawable(DrawableUtils.createSelector(
				userPlugin.getResourceManager().getDrawable("dgc_item_bg_normal.9.png"),
				userPlugin.getResourceManager().getDrawable("dgc_item_bg_press.9.png")));
		// Anchored below the old-password row with a 10 dp gap, set by getItemParams.
		parent.addView(modify_new_pwd, getItemParams(ID_OLD_LAYOUT));

		TextView hint2 = new TextView(mActivity);
		hint2.setId(ID_NEW_TEXTVIEW);
		hint2.setTextColor(Color.BLACK);
		hint2.setTextSize(TypedValue.COMPLEX_UNIT_SP, label_size);
		hint2.setText(userPlugin.getResourceManager().getString("string_new_pwd"));

		modify_new_pwd.addView(hint2, getItemTextParams());// 提示

		new_pwd_input = getClearEditText();
		new_pwd_input.setInputType(EditorInfo.TYPE_CLASS_TEXT
				| EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		modify_new_pwd
				.addView(new_pwd_input, getEtParams(ID_NEW_TEXTVIEW));// 输入框

		Button confirmBtn = new Button(mActivity);
		confirmBtn.setText(userPlugin.getString("chat_btn_sure"));
		confirmBtn.setTextColor(Color.WHITE);
		confirmBtn.setBackgroundDrawable(DrawableUtils.createSelector(
				userPlugin.getDrawable("dgc_confirm_btn_normal.9.png"),
				userPlugin.getDrawable("dgc_confirm_btn_press.9.png")));
		confirmBtn.setOnClickListener(mCompleteListener);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				uiTool.scaleToPx(64f));
		// Pinned to the bottom of the content area, independent of the rows above it.
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.bottomMargin = uiTool.scaleToPx(20f);
		parent.addView(confirmBtn, params);
	}

	/**
	 * Sends both passwords with type "2" as a POST form to account/update_security; the callback
	 * shows the result, and only success closes the dialog.
	 */
	public void modifyPwd(String oldpwd,String newpwd) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("old_password", oldpwd);
		params.put("new_password", newpwd);
		params.put("type", "2");
		ServerRequest.request("POST", "account/update_security", params,
				4353, null, new ResponseCallback() {
					@Override
					public void onSuccess(Object result) {
						Toast.makeText(
								mActivity,
								userPlugin.getResourceManager().getString(
										"string_modify_pwd_success"),
								Toast.LENGTH_SHORT).show();
						// After the server accepts the change, the cached user info is refreshed
						// and the privacy flag is set, so other screens see that the account now
						// has a password.
						userPlugin.getUserHelper().refreshUserInfo(null, false, null);
						if (userPlugin.getPrivacyInfo() != null && !userPlugin.getPrivacyInfo().has_password) {
							userPlugin.getPrivacyInfo().has_password = true;
						}
						dismiss();
					}

					@Override
					public void onFail(ServerError error) {
						// An err_code of -1 gets a generic failure message; any other code shows
						// the server error text, and the dialog stays open for another try.
						if (error.err_code != -1) {
							userPlugin.makeToast(error.toString());
						} else {
							userPlugin.makeToast(userPlugin
									.getResourceManager().getString(
											"string_modify_pwd_fail"));
						}
					}
				});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * toggleSoftInput switches the keyboard's visibility; any exception is caught and ignored.
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		try {
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {

		}
	}

	/**
	 * Every input field gets the same look: black text on a transparent background, label_size
	 * text, 7 dp padding and clear-button drawables.
	 */
	private ClearableEditText getClearEditText() {
		ClearableEditText child_et = new ClearableEditText(mActivity);
		child_et.setClearDrawables(
				userPlugin.getResourceManager().getDrawable("dgc_edit_clear.png"),
				userPlugin.getResourceManager().getDrawable(
						"dgc_edit_clear_action.png"));
		child_et.setTextColor(Color.parseColor("#000000"));
		child_et.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		child_et.setTextSize(TypedValue.COMPLEX_UNIT_SP, label_size);
		child_et.setPadding(uiTool.dipToPx(7f), uiTool.dipToPx(7f), uiTool.dipToPx(7f),
				uiTool.dipToPx(7f));
		return child_et;
	}

	/**
	 * Places the field to the right of the label with the given id and centers it vertically, so
	 * it fills the rest of the row.
	 */
	private RelativeLayout.LayoutParams getEtParams(int id) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.RIGHT_OF, id);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		return params;
	}

	/**
	 * Rows are 136/3 dp tall, about 45.3 dp; any id other than -1 stacks the row below that view
	 * with a 10 dp gap.
	 */
	private RelativeLayout.LayoutParams getItemParams(int id) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				uiTool.dipToPx(136f / 3));
		if (id != -1) {
			params.topMargin = uiTool.dipToPx(10f);
			params.addRule(RelativeLayout.BELOW, id);
		}
		return params;
	}

	/**
	 * Labels are inset 10 dp from the row's left edge and vertically centered, matching the input
	 * field beside them.
	 */
	private RelativeLayout.LayoutParams getItemTextParams() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = uiTool.dipToPx(10f);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		return params;
	}

	/**
	 * Reads mContent, so it needs initView to have run first, which the constructor guarantees. A
	 * value of 0 gets the 10 dp side margins that initView uses in portrait. Any other value gets
	 * 100/3 dp on both sides, whereas initView's landscape branch uses 80/3 dp on the right.
	 */
	public void setOrientation(int orientation) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mContent
				.getLayoutParams();
		if (orientation == 0) {
			layoutParams.setMargins(uiTool.dipToPx(10f), uiTool.dipToPx(10f),
					uiTool.dipToPx(10f), 0);
		} else {
			layoutParams.setMargins(uiTool.dipToPx(100f / 3), uiTool.dipToPx(10f),
					uiTool.dipToPx(100f / 3), 0);
		}
		mContent.setLayoutParams(layoutParams);
	}

}
