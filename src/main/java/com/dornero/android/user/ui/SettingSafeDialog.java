/*
 * Builds a full-screen translucent dialog for setting the account's security question. A centered
 * panel holds a title bar whose back button cancels the dialog, an account bar and a scrollable
 * content area. switchMainLayout fills the content area in one of two forms, chosen by
 * security_question. With no stored question it shows the question spinner, an editable answer, a
 * password field prefilled from the plugin, and a confirm button. With a stored question it shows
 * the question and a masked answer, and no button. Confirming validates the input and calls setMb,
 * whose success callback stores the question and rebuilds the same container with
 * switchSuccessLayout.
 */
package com.dornero.android.user.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.s1.lib.internal.ResponseCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.internal.ServerRequest;
import com.s1.lib.utils.DeviceUtils;
import com.s1.lib.utils.DrawableUtils;
import com.s1.lib.view.DropDownSpinner;
import com.s1.lib.view.TitleBarView;
import com.dornero.android.user.impl.UserPlugin;
import com.dornero.android.user.util.UiTool;
import com.dornero.android.user.widget.ClearableEditText;
import com.dornero.android.user.widget.DialogSize;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * Each view is built in code, and RelativeLayout rules tie them together through the fixed ids
 * declared below.
 */
public class SettingSafeDialog extends Dialog {

	/**
	 * Text size in sp used for every label, field and message built in this dialog.
	 */
	private final int label_size = 15;

	/**
	 * Fixed ids let RelativeLayout rules such as BELOW and RIGHT_OF point at views created in
	 * code, so ids used as rule targets must stay distinct within their parent layout.
	 */
	private static final int ID_HEADER_LAYOUT = 10010;

	private static final int ID_CONTENT_LAYOUT = 10100;

	private static final int ID_QUESTION_TEXTVIEW = 10101;

	private static final int ID_ANSWER_TEXTVIEW = 10102;

	private static final int ID_PWD_TEXTVIEW = 10103;

	private static final int ID_ACCOUNTS_LAYOUT = 10104;

	private static final int ID_QUESTION_LAYOUT = 10105;

	private static final int ID_ANSWER_LAYOUT = 10106;

	private static final int ID_PWD_LAYOUT = 10107;

	private static final int SUCCESS_ICON_ID = 10108;

	private static final int SAFE_LEVEL_ID = 10109;

	private static final int SETED_MB_ID = 10110;

	/**
	 * Filled in the constructor with eight plugin strings and offered by the spinner.
	 */
	private final String[] questions;

	private Activity mActivity;

	UserPlugin userPlugin;

	private UiTool uiTool;

	private RelativeLayout mContent;

	DropDownSpinner spinner;

	/**
	 * Created only when no question is stored; otherwise it stays null. It is read only by
	 * mCompleteListener, and that listener is attached only to the button built in the same case.
	 */
	ClearableEditText answer_input;

	ClearableEditText pwd_input;

	/**
	 * Null or empty means no question is set yet, and switchMainLayout then builds the editable
	 * form; otherwise it builds the masked form. setMb's success callback assigns it again.
	 */
	String security_question;

	public SettingSafeDialog(Activity activity, UserPlugin userPlugin) {
		// The translucent full-screen theme, together with the transparent root below, leaves only
		// the centered panel visible.
		super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mActivity = activity;
		this.userPlugin = userPlugin;
		questions = new String[]{userPlugin.getString("dgc_mb_question1"), userPlugin.getString("dgc_mb_question2"),
				userPlugin.getString("dgc_mb_question3"), userPlugin.getString("dgc_mb_question4"),
				userPlugin.getString("dgc_mb_question5"), userPlugin.getString("dgc_mb_question6"),
				userPlugin.getString("dgc_mb_question7"), userPlugin.getString("dgc_mb_question8")};

		uiTool = userPlugin.getUiTool();

		setCancelable(true);

		// getPrivacyInfo is called for each access, so the null check guards every read; an empty
		// stored question leaves the field null.
		if (userPlugin.getPrivacyInfo() != null && !TextUtils.isEmpty(userPlugin.getPrivacyInfo().security_question)) {
			security_question = userPlugin.getPrivacyInfo().security_question;
		}

		RelativeLayout layout = new RelativeLayout(mActivity);
		layout.setBackgroundColor(Color.TRANSPARENT);

		setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		DialogSize dialogSize = new DialogSize(mActivity);

		RelativeLayout mMainLayout = new RelativeLayout(mActivity);
		mMainLayout.setBackgroundDrawable(userPlugin.getDrawable("dgc_window_bg.9.png"));

		// Width and height come from DialogSize, picked by the orientation at construction time;
		// the choice is made once here.
		RelativeLayout.LayoutParams lp =
			new RelativeLayout.LayoutParams(DeviceUtils.isLandscape(mActivity) ? dialogSize.landscapeWidth : dialogSize.portraitWidth,
				DeviceUtils.isLandscape(mActivity) ? dialogSize.landscapeHeight : dialogSize.portraitHeight);

		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(mMainLayout, lp);

		// The parts must be added in this order, because the account bar is placed BELOW
		// ID_HEADER_LAYOUT and the scroll view BELOW ID_ACCOUNTS_LAYOUT.
		initView(mMainLayout);

	}

	private void initView(RelativeLayout mMainHolder) {
		initHeadView(mMainHolder);
		initUserInfoBarView(mMainHolder);
		initContentView(mMainHolder);
	}

	private void initHeadView(RelativeLayout mMainHolder) {

		TitleBarView mTitleBar = new TitleBarView(mActivity, userPlugin);

		mTitleBar.setId(ID_HEADER_LAYOUT);
		mTitleBar.setTitle(userPlugin.getString("title_set_safe"));
		mTitleBar.setBackDrawable(DrawableUtils.newSelector(userPlugin.getDrawable("dgc_image_back_normal.png"), userPlugin
			.getDrawable("dgc_image_back_press.png")));
		mTitleBar.setBackClickListener(mCloseListener);
		mTitleBar.setRightVisibility(View.GONE);

		mMainHolder.addView(mTitleBar);
	}

	private void initUserInfoBarView(RelativeLayout mMainHolder) {

		NewUserInfoBarView mAccountsLayout = new NewUserInfoBarView(mActivity);

		mAccountsLayout.setId(ID_ACCOUNTS_LAYOUT);

		mAccountsLayout.setBackgroundDrawable(userPlugin.getDrawable("dgc_bar_account_info.png"));

		RelativeLayout.LayoutParams mAccountsParams =
			new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, uiTool.scaleHeight(52));

		mAccountsParams.addRule(RelativeLayout.BELOW, ID_HEADER_LAYOUT);
		// The negative top margin pulls the bar up by 8 scaled units, so it overlaps the bottom
		// edge of the title bar.
		mAccountsParams.topMargin = -uiTool.scaleHeight(8);
		mAccountsParams.leftMargin = uiTool.scaleHeight(3);
		mAccountsParams.rightMargin = uiTool.scaleHeight(3);
		mMainHolder.addView(mAccountsLayout, mAccountsParams);

	}

	private void initContentView(RelativeLayout mMainHolder) {

		ScrollView sv = new ScrollView(mActivity);

		// Fill-viewport stretches the content container to the scroll view's height when the rows
		// are shorter than the screen.
		sv.setFillViewport(true);
		sv.setBackgroundColor(Color.TRANSPARENT);

		RelativeLayout.LayoutParams mContentParams =
			new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		mContentParams.addRule(RelativeLayout.BELOW, ID_ACCOUNTS_LAYOUT);
		mContentParams.bottomMargin = uiTool.scaleHeight(10);

		mMainHolder.addView(sv, mContentParams);

		RelativeLayout mContentContainer = new RelativeLayout(mActivity);

		mContentContainer.setId(ID_CONTENT_LAYOUT);

		// mContent is the one container that both switch methods clear and refill; setOrientation
		// also edits its layout params.
		mContent = mContentContainer;

		if (DeviceUtils.isLandscape(mActivity)) {
			// Landscape uses side padding of 100/3 (about 33.3 scaled units) and 30 at the bottom;
			// portrait uses 10 at the sides and 50 at the bottom.
			mContent.setPadding(uiTool.scaleWidth(100f / 3), uiTool.scaleWidth(10), uiTool.scaleWidth(100f / 3), uiTool.scaleHeight(30));
		} else {
			mContent.setPadding(uiTool.scaleWidth(10), uiTool.scaleWidth(10), uiTool.scaleWidth(10), uiTool.scaleHeight(50));
		}

		sv.addView(mContent, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// Builds the first content, the question form.
		switchMainLayout();

	}

	private void switchMainLayout() {

		// Clearing first lets the form be rebuilt without stacking duplicate rows.
		if (mContent != null) {
			mContent.removeAllViews();
		}

		RelativeLayout mContentContainer = mContent;

		spinner =
			new DropDownSpinner(mActivity, userPlugin, userPlugin.getString("string_safe_question"), questions, DrawableUtils.newSelector(
				userPlugin.getDrawable("dgc_down_arror.png"), userPlugin.getDrawable("dgc_up_arror.png")));

		// With eight questions this passes index 7.
		spinner.setCustomIndex(questions.length - 1);// 最后一个item
		spinner.setHintText(userPlugin.getString("dgc_mb_question_hint"));

		spinner.setId(ID_QUESTION_LAYOUT);

		mContentContainer.addView(spinner, getItemParams(ID_ACCOUNTS_LAYOUT));

		// A stored question is preselected in the spinner.
		if (!TextUtils.isEmpty(security_question)) {
			spinner.setSelectedText(security_question);
		}

		RelativeLayout mAnswerLayout = new RelativeLayout(mActivity);
		mAnswerLayout.setId(ID_ANSWER_LAYOUT);
		mAnswerLayout.setBackgroundDrawable(DrawableUtils.newSelector(userPlugin.getDrawable("dgc_item_bg_normal.9.png"),
			userPlugin.getDrawable("dgc_item_bg_press.9.png")));
		mAnswerLayout.setPadding(uiTool.scaleWidth(10), 0, 0, 0);

		mContentContainer.addView(mAnswerLayout, getItemParams(ID_QUESTION_LAYOUT));

		TextView mAnswerTips = new TextView(mActivity);
		mAnswerTips.setId(ID_ANSWER_TEXTVIEW);
		mAnswerTips.setTextColor(Color.BLACK);
		mAnswerTips.setTextSize(TypedValue.COMPLEX_UNIT_SP, label_size);
		mAnswerTips.setText(userPlugin.getString("string_safe_answer"));
		mAnswerLayout.addView(mAnswerTips, getItemTextParams());
		if (!TextUtils.isEmpty(security_question)) {// 如果已有密保就只显示掩码

			// A plain TextView with a fixed six-asterisk text stands in for the input, so the
			// stored answer is neither shown nor editable.
			TextView mAnswerEditText = new TextView(mActivity);
			mAnswerEditText.setTextColor(Color.parseColor("#000000"));
			mAnswerEditText.setSingleLine(true);
			mAnswerEditText.setBackgroundColor(Color.TRANSPARENT);
			mAnswerEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, label_size);

			mAnswerLayout.addView(mAnswerEditText, getEditTextParams(ID_ANSWER_TEXTVIEW));

			mAnswerEditText.setText("******");
		} else {

			answer_input = getClearEditText();

			mAnswerLayout.addView(answer_input, getEditTextParams(ID_ANSWER_TEXTVIEW));

		}

		if (TextUtils.isEmpty(security_question)) {// 没有密保时候 需要验证密保原密码
			RelativeLayout mPwdLayout = new RelativeLayout(mActivity);
			mPwdLayout.setId(ID_PWD_LAYOUT);
			mPwdLayout.setBackgroundDrawable(DrawableUtils.newSelector(userPlugin.getDrawable("dgc_item_bg_normal.9.png"),
				userPlugin.getDrawable("dgc_item_bg_press.9.png")));
			mPwdLayout.setPadding(uiTool.scaleWidth(10), 0, 0, 0);

			mContentContainer.addView(mPwdLayout, getItemParams(ID_ANSWER_LAYOUT));

			TextView mPwdTitle = new TextView(mActivity);
			mPwdTitle.setId(ID_PWD_TEXTVIEW);
			mPwdTitle.setTextColor(Color.BLACK);
			mPwdTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, label_size);
			mPwdTitle.setText(userPlugin.getString("title_account_pwd"));
			mPwdLayout.addView(mPwdTitle, getItemTextParams());

			pwd_input = getClearEditText();
			// Prefilled with the plugin's getSystemPwd value and masked by the password input type
			// set next.
			pwd_input.setText(userPlugin.getSystemPwd());
			pwd_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

			mPwdLayout.addView(pwd_input, getEditTextParams(ID_PWD_TEXTVIEW));

		}

		if (TextUtils.isEmpty(security_question)) {// 没有密保时候 需要显示确定按钮
			RelativeLayout mButtonContainer = new RelativeLayout(mActivity);

			RelativeLayout.LayoutParams mButtonContainerParams =
				new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			// ID_PWD_LAYOUT exists here because this block and the password row share the same
			// empty-question condition.
			mButtonContainerParams.addRule(RelativeLayout.BELOW, ID_PWD_LAYOUT);
			mButtonContainerParams.topMargin = uiTool.scaleHeight(15);
			mContentContainer.addView(mButtonContainer, mButtonContainerParams);

			Button mEnsureBtn = new Button(mActivity);
			mEnsureBtn.setText(userPlugin.getString("chat_btn_sure"));
			mEnsureBtn.setTextColor(Color.WHITE);
			mEnsureBtn.setBackgroundDrawable(DrawableUtils.newSelector(userPlugin.getDrawable("dgc_confirm_btn_normal.9.png"),
				userPlugin.getDrawable("dgc_confirm_btn_press.9.png")));

			mEnsureBtn.setOnClickListener(mCompleteListener);

			RelativeLayout.LayoutParams mEnsureBtnParams =
				new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, uiTool.scaleHeight(64));
			// The button is pinned to the bottom of a container that fills the remaining height,
			// 15 scaled units below the password row.
			mEnsureBtnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mButtonContainer.addView(mEnsureBtn, mEnsureBtnParams);

		}

	}

	/**
	 * Replaces the form with a confirmation that shows the computed safety level and the saved
	 * question. It reads security_question, so that field must be assigned first, as setMb's
	 * success callback does.
	 */
	final void switchSuccessLayout() {

		if (mContent != null) {
			mContent.removeAllViews();
		}

		RelativeLayout mContentContainer = mContent;

		RelativeLayout mHolder = new RelativeLayout(mActivity);
		mHolder.setPadding(uiTool.scaleHeight(15), uiTool.scaleHeight(30), uiTool.scaleHeight(15), 0);
		mContentContainer.addView(mHolder, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT));

		// Layout: the icon on the left, the level title RIGHT_OF the icon and the level value
		// RIGHT_OF the title, with a row below the title holding the success text and then the
		// question.
		ImageView success_icon = new ImageView(mActivity);
		success_icon.setId(SUCCESS_ICON_ID);
		success_icon.setBackgroundDrawable(userPlugin.getDrawable("dgc_check_photo.png"));

		RelativeLayout.LayoutParams success_params =
			new RelativeLayout.LayoutParams(uiTool.scaleHeight(70), uiTool.scaleHeight(70));

		success_params.rightMargin = uiTool.scaleHeight(15);

		mHolder.addView(success_icon, success_params);

		TextView safe_level_title = new TextView(mActivity);
		safe_level_title.setId(SAFE_LEVEL_ID);
		safe_level_title.setText(userPlugin.getString("dgc_safe_level_text"));
		safe_level_title.setTextColor(Color.parseColor("#333333"));
		safe_level_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, label_size);
		RelativeLayout.LayoutParams mSuccessOkTextViewParams =
			new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mSuccessOkTextViewParams.addRule(RelativeLayout.RIGHT_OF, SUCCESS_ICON_ID);

		mHolder.addView(safe_level_title, mSuccessOkTextViewParams);

		TextView safe_level_text = new TextView(mActivity);
		// The level text comes from newCaculateSafeLevel at the moment this layout is built, and
		// is shown in red.
		safe_level_text.setText(userPlugin.newCaculateSafeLevel());
		safe_level_text.setTextColor(Color.parseColor("#f80813"));
		safe_level_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, label_size);
		RelativeLayout.LayoutParams mSuccessMbTextViewParams =
			new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mSuccessMbTextViewParams.addRule(RelativeLayout.RIGHT_OF, SAFE_LEVEL_ID);
		mHolder.addView(safe_level_text, mSuccessMbTextViewParams);

		LinearLayout mSuccessOKSubTextContainerLayout = new LinearLayout(mActivity);

		mSuccessOKSubTextContainerLayout.setId(SETED_MB_ID);

		mSuccessOKSubTextContainerLayout.setPadding(0, uiTool.scaleWidth(10), 0, uiTool.scaleWidth(10));

		RelativeLayout.LayoutParams mSuccessOKSubTextContainerLayoutParams =
			new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		mSuccessOKSubTextContainerLayoutParams.addRule(RelativeLayout.RIGHT_OF, SUCCESS_ICON_ID);

		mSuccessOKSubTextContainerLayoutParams.addRule(RelativeLayout.BELOW, SAFE_LEVEL_ID);

		mHolder.addView(mSuccessOKSubTextContainerLayout, mSuccessOKSubTextContainerLayoutParams);

		TextView set_mb_text = new TextView(mActivity);

		set_mb_text.setTextColor(Color.parseColor("#333333"));

		set_mb_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, label_size);

		set_mb_text.setText(userPlugin.getString("dgc_set_mb_success"));

		mSuccessOKSubTextContainerLayout.addView(set_mb_text, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView mb_text = new TextView(mActivity);

		mb_text.setTextColor(Color.parseColor("#4178c9"));

		mb_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, label_size);

		// Reads the field that the success callback sets just before calling this method.
		mb_text.setText(security_question);

		mSuccessOKSubTextContainerLayout.addView(mb_text, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT));

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	/**
	 * Used by the title bar's back button; cancel() closes the dialog the same way as a cancel by
	 * the system.
	 */
	private View.OnClickListener mCloseListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			cancel();
		}
	};

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		try {
			imm.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN, InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {}
	}

	/**
	 * Checks the question, then the answer, then the password. The first failure shows a toast and
	 * returns without sending anything, and only input that passes every check reaches setMb.
	 */
	private View.OnClickListener mCompleteListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Leading and trailing spaces are trimmed, both for the checks and for the value sent.
			final String current_security_question = spinner.getSelectedText().trim();

			if (TextUtils.isEmpty(current_security_question)) {

				userPlugin.makeToast(userPlugin.getString("dgc_input_safe_question"));// 请输入密保问题

				return;

			} else {// 验证密保问题长度

				try {

					// The length rule counts GBK bytes, where ASCII characters take one byte and
					// Chinese characters two, and the limits are inclusive. For example, three
					// Chinese characters make 6 bytes and pass, while five ASCII letters make 5
					// bytes and fail.
					if (current_security_question.getBytes("gbk").length < 6
						|| current_security_question.getBytes("gbk").length > 50) {

						userPlugin.makeToast(userPlugin.getString("dgc_input_question_length"));

						return;

					}

				} catch (UnsupportedEncodingException e) {

					e.printStackTrace();

				}

			}

			// Not null here, because the button that runs this listener is built only when
			// answer_input and pwd_input are.
			final String current_answer = answer_input.getText().toString().trim();
			if (TextUtils.isEmpty(current_answer)) {

				userPlugin.makeToast(userPlugin.getString("dgc_input_safe_answer"));// 请输入密保答案

				return;

			}

			final String current_pwd = pwd_input.getText().toString().trim();

			if (TextUtils.isEmpty(current_pwd)) {

				userPlugin.makeToast(userPlugin.getString("dgc_input_present_pwd"));// 请输入当前密码

				return;

			}

			// Sends the trimmed question, answer and password.
			setMb(current_security_question, current_answer, current_pwd);

		}

	};

	/**
	 * Returns a new field on each call with shared styling: clear icons, black single-line text, a
	 * transparent background, label_size text and 7-unit padding. The answer and password rows
	 * each get their own field.
	 */
	private ClearableEditText getClearEditText() {
		ClearableEditText mEditText = new ClearableEditText(mActivity);

		mEditText.setClearDrawables(userPlugin.getDrawable("dgc_edit_clear.png"),
			userPlugin.getDrawable("dgc_edit_clear_action.png"));

		mEditText.setTextColor(Color.parseColor("#000000"));

		mEditText.setSingleLine(true);

		mEditText.setBackgroundColor(Color.TRANSPARENT);

		mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, label_size);

		mEditText.setPadding(uiTool.scaleWidth(7), uiTool.scaleWidth(7), uiTool.scaleWidth(7), uiTool.scaleWidth(7));

		return mEditText;
	}

	/**
	 * 设置横竖屏
	 * 
	 * @param orientation
	 */
	public void setOrientation(int orientation) {
		// The cast holds because sv.addView gave mContent FrameLayout.LayoutParams, which extend
		// MarginLayoutParams. An orientation of 0 sets 10-unit side margins, and any other value
		// sets 100/3 side margins. The top margin is 10 and the bottom 0 in both cases.
		ViewGroup.MarginLayoutParams mContentParams =
			(ViewGroup.MarginLayoutParams) mContent.getLayoutParams();
		if (orientation == 0) {
			mContentParams.setMargins(uiTool.scaleWidth(10), uiTool.scaleWidth(10), uiTool.scaleWidth(10), 0);
		} else {
			mContentParams.setMargins(uiTool.scaleWidth(100f / 3), uiTool.scaleWidth(10), uiTool.scaleWidth(100f / 3), 0);
		}

		mContent.setLayoutParams(mContentParams);

	}

	/**
	 * The rows are chained through these params: the answer row goes below the spinner and the
	 * password row below the answer row.
	 */
	private RelativeLayout.LayoutParams getItemParams(int belowId) {

		RelativeLayout.LayoutParams params =
			new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, uiTool.scaleWidth(136f / 3));

		params.topMargin = uiTool.scaleWidth(10);

		// belowId is the id of the view to place this row below, and 0 adds no rule. Each row is
		// 136/3 scaled units high (about 45.3), with a 10-unit gap above it.
		if (belowId != 0) {
			params.addRule(RelativeLayout.BELOW, belowId);
		}

		return params;
	}

	private RelativeLayout.LayoutParams getEditTextParams(int labelId) {

		RelativeLayout.LayoutParams params =
			new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		params.leftMargin = uiTool.scaleWidth(10);

		params.addRule(RelativeLayout.CENTER_VERTICAL);

		// The field is placed to the right of the label with id labelId.
		params.addRule(RelativeLayout.RIGHT_OF, labelId);

		return params;
	}

	/**
	 * Labels wrap their text and are centered vertically in their row; getEditTextParams attaches
	 * each field to the right of its label.
	 */
	private RelativeLayout.LayoutParams getItemTextParams() {
		RelativeLayout.LayoutParams params =
			new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);

		return params;
	}

	/**
	 * Posts the question, answer and password, plus a type of "mb", to accounts/accountBind. The
	 * result arrives only through the callback, and the dialog stays on the form until onSuccess
	 * switches it.
	 */
	final void setMb(final String security_question, String answer, String pwd) {

		HashMap<String, String> params = new HashMap<String, String>();

		params.put("security_question", security_question);

		params.put("security_answer", answer);

		params.put("password", pwd);

		params.put("type", "mb");

		ServerRequest.request("POST", "accounts/accountBind", params,
			4353, null, new ResponseCallback() {

				@Override
				public void onSuccess(Object response) {

					// Both copies of the question are updated before the layout switch (the
					// plugin's only when it has privacy info). switchSuccessLayout shows
					// this.security_question, and a later switchMainLayout would then build the
					// masked read-only form.
					if (userPlugin.getPrivacyInfo() != null) {
						userPlugin.getPrivacyInfo().security_question = security_question;
					}

					SettingSafeDialog.this.security_question = security_question;

					switchSuccessLayout();

				}

				@Override
				public void onFail(ServerError error) {

					// An error code of -1 shows the generic failure string. Any other code shows
					// the error's own toString text, and the form stays in place for another try.
					if (error.err_code != -1) {
						userPlugin.makeToast(error.toString());
					} else {
						userPlugin.makeToast(userPlugin.getString("string_modify_mb_fail"));
					}

				}
			});

	}

}
