/*
 * Builds the nickname dialog entirely in code, with views placed by RelativeLayout rules that
 * refer to the fixed ids below. The confirm button trims the field and, when it is not empty,
 * hands the name to modifyName, which posts it. A successful post starts
 * UserHelper.refreshUserInfo, which stores the new NICK_NAME, and the dialog closes once that
 * reload answers, whether OK or ERROR. A failed post only toasts, and the dialog stays open.
 */
package com.dornero.android.user.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornero.android.user.impl.UserPlugin;
import com.dornero.android.user.util.UiTool;
import com.dornero.android.user.widget.ClearableEditText;
import com.dornero.android.user.widget.DialogSize;
import com.s1.lib.internal.ResponseCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.internal.ServerRequest;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.utils.DeviceUtils;
import com.s1.lib.utils.DrawableUtils;
import com.s1.lib.view.TitleBarView;

import java.util.HashMap;

/**
 * Changes the own account's nickname (the settings screen's first row): the title bar, the
 * account bar, the nickname row filled with the current one and the confirm button. The server
 * takes the new one (account/update_nickname); the account's info is read again, so the screens'
 * nickname is the new one, and the dialog closes.
 */
public class SettingUserNameDialog extends Dialog {
	/**
	 * The ids chain the layout: the account bar goes below the title bar, the content below the
	 * account bar, and the input right of the label.
	 */
	private static final int ID_HEADER_LAYOUT = 10010;
	private static final int ID_ACCOUNTS_LAYOUT = 10104;
	private static final int ID_NAME_TEXTVIEW = 10101;
	private final Activity mActivity;
	private final UserPlugin userPlugin;
	private final UiTool uiTool;
	private final RelativeLayout mContent;
	/**
	 * Filled once from NICK_NAME when the dialog is built, and read again by the confirm button on
	 * each press.
	 */
	final ClearableEditText name_input;

	public SettingUserNameDialog(Activity activity, UserPlugin userPlugin) {
		// The full-screen translucent theme lets backgroundLayer span the screen, so the box can
		// be centred in it.
		super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mActivity = activity;
		this.userPlugin = userPlugin;
		// Sizes come from the login's activity, or from the application context when no login has
		// set one.
		uiTool = userPlugin.getUiTool();
		setCancelable(true);
		RelativeLayout backgroundLayer = new RelativeLayout(activity);
		setContentView(backgroundLayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		DialogSize size = new DialogSize(activity);
		RelativeLayout box = new RelativeLayout(activity);
		box.setBackgroundDrawable(userPlugin.getDrawable("dgc_window_bg.9.png"));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size.width, size.height);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		backgroundLayer.addView(box, params);

		TitleBarView titleBar = new TitleBarView(activity, userPlugin);
		titleBar.setId(ID_HEADER_LAYOUT);
		titleBar.setTitle(userPlugin.getString("title_modify_name"));
		titleBar.setRightButtonVisibility(View.GONE);
		titleBar.setBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		// The title bar is added without layout params, so it sits at the box's top and the ids
		// above hang the rest below it.
		box.addView(titleBar);

		NewUserInfoBarView accountBar = new NewUserInfoBarView(activity);
		accountBar.setId(ID_ACCOUNTS_LAYOUT);
		accountBar.setBackgroundDrawable(userPlugin.getDrawable("dgc_bar_account_info.png"));
		params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, uiTool.dp(52));
		params.addRule(RelativeLayout.BELOW, ID_HEADER_LAYOUT);
		// The negative top margin pulls the account bar 8dp up, over the title bar's lower edge.
		params.setMargins(uiTool.dp(3), -uiTool.dp(8), uiTool.dp(3), 0);
		box.addView(accountBar, params);

		mContent = new RelativeLayout(activity);
		params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.BELOW, ID_ACCOUNTS_LAYOUT);
		box.addView(mContent, params);
		// setOrientation reads the layout params that addView gave mContent, so it must come after
		// that addView; before it, getLayoutParams would be null.
		setOrientation(DeviceUtils.isLandscape(activity) ? 1 : 0);

		RelativeLayout row = new RelativeLayout(activity);
		row.setBackgroundDrawable(userPlugin.getDrawable("dgc_item_bg_normal.9.png"));
		// The row's height is 136/3 (about 45.3) passed to px as a float.
		mContent.addView(row, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, uiTool.px(136f / 3)));
		TextView label = new TextView(activity);
		label.setId(ID_NAME_TEXTVIEW);
		label.setTextColor(Color.BLACK);
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		label.setText(userPlugin.getString("string_nickname"));
		params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.leftMargin = uiTool.px(10);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		row.addView(label, params);
		name_input = new ClearableEditText(activity);
		name_input.setClearDrawables(userPlugin.getDrawable("dgc_edit_clear.png"), userPlugin.getDrawable("dgc_edit_clear_action.png"));
		name_input.setSingleLine(true);
		name_input.setTextColor(Color.BLACK);
		name_input.setBackgroundColor(Color.TRANSPARENT);
		name_input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		// When no nickname has been loaded yet, the value is null and the field starts empty.
		name_input.setText((String) userPlugin.getExtendValue("NICK_NAME"));
		params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.RIGHT_OF, ID_NAME_TEXTVIEW);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		row.addView(name_input, params);

		Button confirm = new Button(activity);
		confirm.setText(userPlugin.getString("chat_btn_sure"));
		confirm.setTextColor(Color.WHITE);
		confirm.setBackgroundDrawable(DrawableUtils.createStateDrawable(userPlugin.getDrawable("dgc_confirm_btn_normal.9.png"),
				userPlugin.getDrawable("dgc_confirm_btn_press.9.png")));
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming makes a name of only spaces count as empty, which gets the toast
				// instead of a request.
				String name = name_input.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					userPlugin.makeToast(userPlugin.getString("dgc_input_nickname"));
				} else {
					modifyName(name);
				}
			}
		});
		params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, uiTool.dp(64));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.bottomMargin = uiTool.dp(20);
		mContent.addView(confirm, params);
	}

	/**
	 * The name reaches here already trimmed and not empty.
	 */
	void modifyName(String name) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("nickname", name);
		ServerRequest.request("POST", "account/update_nickname", params, 4353, null, new ResponseCallback() {
			@Override
			public void onSuccess(Object result) {
				userPlugin.makeToast(userPlugin.getString("string_modify_name_success"));
				// Errors from the reload are not toasted (showError false), since the nickname
				// change itself already succeeded.
				userPlugin.getUserHelper().refreshUserInfo(mActivity, false, new PluginResultHandler() {
					@Override
					public void onHandlePluginResult(PluginResult result) {
						// Runs for OK and ERROR alike, so the dialog closes even when the reload
						// fails.
						dismiss();
					}
				});
			}

			@Override
			public void onFail(ServerError error) {
				// An err_code of -1 means no server message, so the local failure text shows; any
				// other code shows the server's own message.
				userPlugin.makeToast(error.err_code != -1 ? error.toString() : userPlugin.getString("string_modify_name_fail"));
			}
		});
	}

	/** 0 portrait, 1 landscape: the content's side margins. */
	public void setOrientation(int orientation) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mContent.getLayoutParams();
		// Portrait gives px(10) on each side. Landscape gives px(100/3), about 33.3, on each side,
		// which narrows the row and the button. Top and bottom stay px(10) in both.
		int side = orientation == 0 ? uiTool.px(10) : uiTool.px(100f / 3);
		params.setMargins(side, uiTool.px(10), side, uiTool.px(10));
		mContent.setLayoutParams(params);
	}
}
