/*
 * Builds a one-line bar showing an account icon, an account label and the last logged-in nickname,
 * from left to right, inside an inner RelativeLayout centered vertically in this view. Everything
 * is built once in the constructor from resources and values fetched through the UserPlugin
 * singleton. The nickname shown is whatever LAST_LOGIN_NICK_NAME held at that moment.
 */
package com.dornero.android.user.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornero.android.user.util.UiTool;
import com.dornero.android.user.impl.UserPlugin;

public class NewUserInfoBarView extends RelativeLayout {

	final int label_size = 15;
	UserPlugin mUserPlugin;
	UiTool uiTool;
	Context context;
	/**
	 * Ids for the three children; they must differ because the RIGHT_OF rules find their siblings
	 * by id.
	 */
	private final int LEDOU_ACCOUNT_LOGO = 12288;
	private final int LEDOU_ACCOUNT_LABEL = 12289;
	private final int LEDOU_ACCOUNT_NICKNAME = 12290;

	public NewUserInfoBarView(Context context) {
		super(context);
		mUserPlugin = UserPlugin.getInstance();
		this.context = context;
		uiTool = mUserPlugin.getUiTool();
		initbarLayout();

	}

	private void initbarLayout() {
		// This one value is both the inner layout's side padding and the label's left margin.
		int padding = mUserPlugin.getUiTool().px(10);
		RelativeLayout barBackGroud = new RelativeLayout(getContext());
		// Focusable in touch mode as well, so the bar itself can hold focus.
		barBackGroud.setFocusable(true);
		barBackGroud.setFocusableInTouchMode(true);
		barBackGroud.setPadding(padding, 0, padding, 0);
		LayoutParams layoutParam = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParam.addRule(CENTER_VERTICAL);
		addView(barBackGroud, layoutParam);

		ImageView ledouAccountIcon = new ImageView(getContext());
		ledouAccountIcon.setId(LEDOU_ACCOUNT_LOGO);
		ledouAccountIcon.setBackgroundDrawable(mUserPlugin
				.getDrawable("dgc_ledou_account_icon.png"));
		LayoutParams ledouAccountIconPram = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		ledouAccountIconPram.addRule(RelativeLayout.CENTER_VERTICAL);
		barBackGroud.addView(ledouAccountIcon, ledouAccountIconPram);

		TextView ledouAccountLable = new TextView(getContext());
		ledouAccountLable.setId(LEDOU_ACCOUNT_LABEL);
		ledouAccountLable.setText(mUserPlugin
				.getString("dgc_ledou_account_label"));
		ledouAccountLable.setTextSize(TypedValue.COMPLEX_UNIT_SP, label_size);
		ledouAccountLable.setTextColor(mUserPlugin.getColor("heavy_gray"));
		LayoutParams ledouAccountLablePram = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		ledouAccountLablePram.addRule(CENTER_VERTICAL, RelativeLayout.TRUE);
		ledouAccountLablePram.addRule(RelativeLayout.RIGHT_OF,
				ledouAccountIcon.getId());
		ledouAccountLablePram.addRule(CENTER_VERTICAL, RelativeLayout.TRUE);
		ledouAccountLablePram.leftMargin = padding;

		barBackGroud.addView(ledouAccountLable, ledouAccountLablePram);

		TextView userNickName = new TextView(getContext());
		userNickName.setId(LEDOU_ACCOUNT_NICKNAME);
		// The extend value is cast to String: a null shows an empty TextView, while a value of
		// another type throws ClassCastException here.
		userNickName.setText((String) mUserPlugin.getExtendValue("LAST_LOGIN_NICK_NAME"));
		userNickName.setTextSize(TypedValue.COMPLEX_UNIT_SP, label_size);
		userNickName.setTextColor(mUserPlugin.getColor("light_orange"));
		LayoutParams ledouAccountNicknamePram = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Placed right of the label with no margin, so the nickname follows the label text
		// directly.
		ledouAccountNicknamePram.addRule(RelativeLayout.RIGHT_OF,
				ledouAccountLable.getId());
		ledouAccountNicknamePram.addRule(CENTER_VERTICAL, RelativeLayout.TRUE);

		barBackGroud.addView(userNickName, ledouAccountNicknamePram);

	}

}
