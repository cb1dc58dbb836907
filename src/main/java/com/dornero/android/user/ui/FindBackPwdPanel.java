/*
 * A multi-step password recovery panel that rebuilds its own children for each step: an account
 * entry screen, then a phone-code screen, a security-question screen or a dead-end screen with a
 * back button. The Next click reads the account and calls getProtectedInfo, whose reply is stored
 * in info and decides which screen to build. The phone screen requests a code at once, and a
 * successful request starts a countdown driven by delayHandler. Each reset click stores its inputs
 * in the shared fields targetAccount, accessCode, security_answer and new_pwd, and validates them,
 * before getPassword reads them. A successful reset logs out and logs in again with the new
 * password.
 */
package com.dornero.android.user.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.s1.lib.internal.ResponseData;
import com.s1.lib.internal.ResponseCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.internal.ServerRequest;
import com.s1.lib.utils.DrawableUtils;
import com.dornero.android.user.util.UiTool;
import com.dornero.android.user.widget.ClearableEditText;
import com.dornero.android.user.impl.AccountLoginHelper;
import com.dornero.android.user.impl.UserPlugin;

import java.util.HashMap;

public class FindBackPwdPanel extends RelativeLayout {

	/**
	 * Log tag, used only by the verification code callbacks.
	 */
	String tag = "FindBackPwdPanel";

	/**
	 * 验证码按钮
	 */
	Button accessCodeBtn;
	/**
	 * 保护信息
	 */
	ProtectInfo info;
	/**
	 * 目标账号
	 */
	String targetAccount;
	/**
	 * 安全问题答案
	 */
	String security_answer;
	/**
	 * 验证码
	 */
	String accessCode;
	/**
	 * 新密码
	 */
	String new_pwd;

	/**
	 * UI处理工具
	 */
	private UiTool uiTool;

	/**
	 * Text sizes in sp, applied with TypedValue.COMPLEX_UNIT_SP.
	 */
	private final int label_size = 15;
	private final int button_label_size = 16;

	/**
	 * 输入框高度
	 */
	private int item_input_height;
	/**
	 * 按钮高度
	 */
	private int item_button_height;
	/**
	 * 组件间距
	 */
	private int top_margin;

	/**
	 * Plugin singleton, taken in the constructor; it supplies strings, drawables, toasts and the
	 * UI scaler.
	 */
	UserPlugin userPlugin;
	/**
	 * Created in the instance initializer at the end of the class, which runs before the
	 * constructor body, so it exists before any layout is built.
	 */
	Handler delayHandler;

	/**
	 * 所在的登录对话框
	 */
	LoginDialog mLoginDialog;

	/**
	 * Fixed view ids serve as targets for RelativeLayout position rules and for findViewById in
	 * the click handler. Every screen starts with removeAllViews, so an id such as
	 * ID_LAYOUT_NEW_PWD can be reused across screens without clashing.
	 */
	private static final int ID_ACCESS_BUTTON = 10106;
	private static final int ID_QUETION_LAYOUT = 10115;
	private static final int ID_QUETION_TEXTVIEW = 10116;
	private static final int ID_ANSWER_LAYOUT = 10117;
	private static final int ID_ANSWER_TEXTVIEW = 10118;
	private static final int ID_FIND_BACK_ACCOUNT = 10119;
	private static final int ID_LAYOUT_ACCOUNT = 10120;
	private static final int ID_BUTTON_NEXT = 10121;
	private static final int ID_NO_FIND_TEXT = 10122;
	private static final int ID_NO_FIND_BACK_BUTTON = 10123;
	private static final int ID_LAYOUT_NEW_PWD = 10124;
	private static final int ID_CODE_LAYOUT = 10125;
	private static final int ID_INPUT_ACCESS_CODE = 10126;
	private static final int ID_INPUT_NEW_PWD_BY_MB = 10127;
	private static final int ID_BUTTON_SET_PWD_BY_MB = 10128;
	private static final int ID_BUTTON_SET_PWD_BY_MOBILE = 10129;
	private static final int ID_INPUT_NEW_PWD_BY_MOBILE = 10130;

	/**
	 * Sizes must be scaled before initView, because every layout method reads top_margin and the
	 * item heights.
	 */
	public FindBackPwdPanel(Context context, LoginDialog loginDialog) {
		super(context);
		userPlugin = UserPlugin.getInstance();
		uiTool = userPlugin.getUiTool();
		top_margin = uiTool.scale(20);

		mLoginDialog = loginDialog;
		item_input_height = uiTool.scale(64);
		item_button_height = uiTool.scale(56);

		initView();
	}

	private void initView() {
		// -1 is MATCH_PARENT, so the panel fills its parent; -2 elsewhere is WRAP_CONTENT.
		setLayoutParams(new LayoutParams(-1, -1));
		switchMainLayout();
	}

	/**
	 * 主界面
	 */
	private void switchMainLayout() {
		// Clearing first means only the current step's views exist, so findViewById can only find
		// inputs of the visible screen.
		removeAllViews();

		// 账号
		LinearLayout account_layout = uiTool.createItemLayout("",
				ID_FIND_BACK_ACCOUNT, //
				userPlugin.getString("dgc_tip_find_back_pwd"), false, 20);
		// The container gets its own id, so the Next button can be placed BELOW it. The inner
		// input carries ID_FIND_BACK_ACCOUNT, which the click handler reads.
		account_layout.setId(ID_LAYOUT_ACCOUNT);
		account_layout.setBackgroundDrawable(DrawableUtils
				.createStateDrawable(
						userPlugin.getDrawable("dgc_item_bg_normal.9.png"),
						userPlugin.getDrawable("dgc_item_bg_press.9.png")));
		RelativeLayout.LayoutParams al = new RelativeLayout.LayoutParams(-1,
				item_input_height);

		// The first row uses a larger top gap, 40 scaled, than the 20-scaled top_margin of later
		// rows.
		al.topMargin = uiTool.scale(40);
		this.addView(account_layout, al);

		// 下一步
		Button find_button = new Button(getContext());
		find_button.setId(ID_BUTTON_NEXT);
		find_button.setBackgroundDrawable(DrawableUtils.createStateDrawable(
				userPlugin.getDrawable("dgc_confirm_btn_normal.9.png"),
				userPlugin.getDrawable("dgc_confirm_btn_press.9.png")));
		find_button.setTextColor(Color.parseColor("#FFFFFF"));
		find_button.setTextSize(TypedValue.COMPLEX_UNIT_SP, button_label_size);
		find_button.setPadding(0, uiTool.dpToPx(8), 0, uiTool.dpToPx(8));
		find_button.setText(userPlugin.getString("dgc_find_back_next"));
		RelativeLayout.LayoutParams bl = new RelativeLayout.LayoutParams(-1,
				item_button_height);
		bl.topMargin = top_margin;
		bl.addRule(RelativeLayout.BELOW, ID_LAYOUT_ACCOUNT);
		this.addView(find_button, bl);
		// All step buttons share one listener that dispatches on the view id.
		find_button.setOnClickListener(onClickListener);
	}

	/**
	 * 未找回提示的布局
	 */
	final void switchNoFindLayout() {
		removeAllViews();

		String tip = userPlugin.getString("dgc_find_back_wf_tip");
		String kf_mobile = userPlugin.getString("dgc_find_back_kf_mobile");

		// 提示语
		TextView label_tv = new TextView(getContext());
		label_tv.setId(ID_NO_FIND_TEXT);
		// The font tags colour the tip grey and the contact text orange within one TextView.
		label_tv.setText(Html.fromHtml("<font color='#999999'>" + tip
				+ "</font>" + "<font color='#e6710a'>" + kf_mobile + "</font>"));
		label_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, label_size);
		RelativeLayout.LayoutParams lb = new RelativeLayout.LayoutParams(-2, -2);
		lb.topMargin = uiTool.dpToPx(40);
		this.addView(label_tv, lb);

		// 按钮
		Button find_button = new Button(getContext());
		find_button.setId(ID_NO_FIND_BACK_BUTTON);
		find_button.setBackgroundDrawable(DrawableUtils.createStateDrawable(
				userPlugin.getDrawable("dgc_confirm_btn_normal.9.png"),
				userPlugin.getDrawable("dgc_confirm_btn_press.9.png")));
		find_button.setTextColor(Color.parseColor("#FFFFFF"));
		find_button.setTextSize(TypedValue.COMPLEX_UNIT_SP, button_label_size);
		find_button.setPadding(0, uiTool.dpToPx(8), 0, uiTool.dpToPx(8));
		// Its id routes the click to mLoginDialog.switchPage(1).
		find_button.setText(userPlugin.getString("chat_back"));
		RelativeLayout.LayoutParams bl = new RelativeLayout.LayoutParams(-1,
				item_button_height);
		bl.topMargin = uiTool.dpToPx(40);
		bl.addRule(RelativeLayout.BELOW, ID_NO_FIND_TEXT);
		this.addView(find_button, bl);
		find_button.setOnClickListener(onClickListener);
	}

	/**
	 * 手机找回
	 */
	final void switchPhoneLayout() {
		removeAllViews();

		// 验证码
		RelativeLayout code_layout = new RelativeLayout(getContext());
		code_layout.setId(ID_CODE_LAYOUT);
		RelativeLayout.LayoutParams al = new RelativeLayout.LayoutParams(-1,
				item_input_height);
		al.topMargin = top_margin;
		this.addView(code_layout, al);

		// 获取验证码按钮
		accessCodeBtn = new Button(getContext());
		accessCodeBtn.setId(ID_ACCESS_BUTTON);
		accessCodeBtn.setBackgroundDrawable(DrawableUtils.createStateDrawable(
				userPlugin.getDrawable("dgc_obtain_normal.9.png"),
				userPlugin.getDrawable("dgc_obtain_press.9.png"),
				userPlugin.getDrawable("dgc_btn_getcode_disable.9.png")));
		accessCodeBtn.setTextColor(Color.parseColor("#fe9500"));
		accessCodeBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		accessCodeBtn.setText(userPlugin.getString("dgc_string_get_code_againt"));
		RelativeLayout.LayoutParams al2 = new RelativeLayout.LayoutParams(
				uiTool.scale(116), -1);
		al2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		al2.leftMargin = uiTool.scale(3);
		code_layout.addView(accessCodeBtn, al2);
		accessCodeBtn.setOnClickListener(getCodeListener);
		// Sends the code request as soon as the phone screen opens. It must follow
		// setOnClickListener. It works before the inputs are added, because the listener needs
		// only info and accessCodeBtn.
		accessCodeBtn.performClick();
		// 验证码输入框
		LinearLayout access_layout = uiTool.createItemLayout(userPlugin.getString("title_access_code"), //
				ID_INPUT_ACCESS_CODE, //
				userPlugin.getString("dgc_reg_input_code_hint"), false);
		access_layout.setBackgroundDrawable(DrawableUtils
				.createStateDrawable(
						userPlugin.getDrawable("dgc_item_bg_normal.9.png"),
						userPlugin.getDrawable("dgc_item_bg_press.9.png")));
		RelativeLayout.LayoutParams l2 = new RelativeLayout.LayoutParams(-1, -1);
		l2.rightMargin = uiTool.scale(10);
		// LEFT_OF keeps the input from overlapping the 116-scaled button. The rightMargin adds a
		// 10-scaled gap.
		l2.addRule(RelativeLayout.LEFT_OF, ID_ACCESS_BUTTON);
		code_layout.addView(access_layout, l2);

		LinearLayout new_pwd_layout = uiTool.createItemLayout(
				userPlugin.getString("string_new_pwd"), //
				ID_INPUT_NEW_PWD_BY_MOBILE,
				userPlugin.getString("dgc_reg_new_pwd_hint"), //
				false, 20);
		// The container id anchors the reset button. The inner input id,
		// ID_INPUT_NEW_PWD_BY_MOBILE, is what the click handler reads.
		new_pwd_layout.setId(ID_LAYOUT_NEW_PWD);
		new_pwd_layout.setBackgroundDrawable(DrawableUtils
				.createStateDrawable(
						userPlugin.getDrawable("dgc_item_bg_normal.9.png"),
						userPlugin.getDrawable("dgc_item_bg_press.9.png")));
		RelativeLayout.LayoutParams pl = new RelativeLayout.LayoutParams(-1,
				item_input_height);

		pl.topMargin = top_margin;
		pl.addRule(RelativeLayout.BELOW, ID_CODE_LAYOUT);
		this.addView(new_pwd_layout, pl);

		// 重设密码
		Button reset_pwd_button = new Button(getContext());
		// This id selects the mobile branch of onClickListener.
		reset_pwd_button.setId(ID_BUTTON_SET_PWD_BY_MOBILE);
		reset_pwd_button.setBackgroundDrawable(DrawableUtils
				.createStateDrawable(
						userPlugin.getDrawable("dgc_confirm_btn_normal.9.png"),
						userPlugin.getDrawable("dgc_confirm_btn_press.9.png")));
		reset_pwd_button.setTextColor(Color.parseColor("#FFFFFF"));
		reset_pwd_button.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				button_label_size);
		reset_pwd_button.setPadding(0, uiTool.dpToPx(8), 0, uiTool.dpToPx(8));
		reset_pwd_button.setText(userPlugin.getString("dgc_find_back_set_pwd"));
		RelativeLayout.LayoutParams rb_l = new RelativeLayout.LayoutParams(-1,
				item_button_height);
		rb_l.topMargin = top_margin;
		rb_l.addRule(RelativeLayout.BELOW, ID_LAYOUT_NEW_PWD);
		this.addView(reset_pwd_button, rb_l);
		reset_pwd_button.setOnClickListener(onClickListener);
	}

	/**
	 * 安全问题找回
	 */
	final void switchSafeLayout() {

		removeAllViews();

		// The question row has no background and only shows the label and the server's question.
		// It is not editable.
		RelativeLayout label_layout_more = new RelativeLayout(getContext());
		label_layout_more.setId(ID_QUETION_LAYOUT);
		label_layout_more.setPadding(userPlugin.getUiTool().dpToPx(10), 0, 0,
				0);
		RelativeLayout.LayoutParams l1 = new RelativeLayout.LayoutParams(-1,
				item_input_height);
		l1.topMargin = top_margin;
		this.addView(label_layout_more, l1);

		// 问题
		TextView quetion_label = new TextView(getContext());
		quetion_label.setId(ID_QUETION_TEXTVIEW);
		quetion_label.setTextColor(Color.parseColor("#999999"));
		quetion_label.setTextSize(TypedValue.COMPLEX_UNIT_SP, label_size);
		quetion_label.setText(userPlugin.getString("string_safe_question"));
		label_layout_more.addView(quetion_label, getItemTextParams());

		// 问题内容
		TextView quetion_content = new TextView(getContext());
		quetion_content.setTextColor(Color.parseColor("#999999"));
		quetion_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, label_size);
		// If info is null, the question text is left empty instead of being read.
		if (null != info) {
			quetion_content.setText(info.security_question);
		}

		RelativeLayout.LayoutParams ql = new RelativeLayout.LayoutParams(-2, -2);
		ql.addRule(RelativeLayout.RIGHT_OF, ID_QUETION_TEXTVIEW);
		ql.addRule(RelativeLayout.CENTER_VERTICAL);
		label_layout_more.addView(quetion_content, ql);

		// 问题答案
		RelativeLayout layout_answer = new RelativeLayout(getContext());
		layout_answer.setId(ID_ANSWER_LAYOUT);
		layout_answer.setBackgroundDrawable(userPlugin
				.getDrawable("dgc_input_bg.9.png"));
		layout_answer.setPadding(userPlugin.getUiTool().dpToPx(10), 0, 0, 0);
		// getItemParams places the answer row below the question row, with input height and top
		// margin.
		this.addView(layout_answer, getItemParams(ID_QUETION_LAYOUT));

		TextView tv_answer = new TextView(getContext());
		tv_answer.setId(ID_ANSWER_TEXTVIEW);
		tv_answer.setTextColor(Color.BLACK);
		tv_answer.setTextSize(TypedValue.COMPLEX_UNIT_SP, label_size);
		tv_answer.setText(userPlugin.getString("string_safe_answer"));
		layout_answer.addView(tv_answer, getItemTextParams());

		// Kept in a field, with no id, because the click handler reads the answer through
		// answer_input rather than findViewById.
		answer_input = getClearEditText();
		answer_input.setHint(userPlugin.getString("dgc_input_hint_answer"));
		layout_answer.addView(answer_input,
				getEditTextParams(ID_ANSWER_TEXTVIEW));

		// 新密码
		LinearLayout new_pwd_layout = uiTool.createItemLayout(
				userPlugin.getString("string_new_pwd"), //
				ID_INPUT_NEW_PWD_BY_MB, //
				userPlugin.getString("dgc_reg_new_pwd_hint"), //
				false, 20);
		new_pwd_layout.setId(ID_LAYOUT_NEW_PWD);
		new_pwd_layout.setBackgroundDrawable(DrawableUtils
				.createStateDrawable(
						userPlugin.getDrawable("dgc_item_bg_normal.9.png"),
						userPlugin.getDrawable("dgc_item_bg_press.9.png")));
		RelativeLayout.LayoutParams pl = new RelativeLayout.LayoutParams(-1,
				item_input_height);

		pl.topMargin = top_margin;
		pl.addRule(RelativeLayout.BELOW, ID_ANSWER_LAYOUT);
		this.addView(new_pwd_layout, pl);

		Button reset_pwd_button = new Button(getContext());
		// This id selects the security-question branch of onClickListener.
		reset_pwd_button.setId(ID_BUTTON_SET_PWD_BY_MB);
		reset_pwd_button.setBackgroundDrawable(DrawableUtils
				.createStateDrawable(
						userPlugin.getDrawable("dgc_confirm_btn_normal.9.png"),
						userPlugin.getDrawable("dgc_confirm_btn_press.9.png")));
		reset_pwd_button.setTextColor(Color.parseColor("#FFFFFF"));
		reset_pwd_button.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				button_label_size);
		reset_pwd_button.setPadding(0, uiTool.dpToPx(8), 0, uiTool.dpToPx(8));
		reset_pwd_button.setText(userPlugin.getString("dgc_find_back_set_pwd"));
		RelativeLayout.LayoutParams rb_l = new RelativeLayout.LayoutParams(-1,
				item_button_height);
		rb_l.topMargin = top_margin;
		rb_l.addRule(RelativeLayout.BELOW, ID_LAYOUT_NEW_PWD);
		this.addView(reset_pwd_button, rb_l);
		reset_pwd_button.setOnClickListener(onClickListener);
	}

	/**
	 * Points to the answer field of the most recently built security screen. Each switchSafeLayout
	 * call replaces it.
	 */
	ClearableEditText answer_input;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press, with repeat count 0, is consumed and never reaches super. Held-key
		// repeats fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Toggles the soft keyboard with HIDE_NOT_ALWAYS. Any exception from the call is swallowed.
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		try {
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
	}

	/**
	 * Input-row params. A layoutId of 0 adds no BELOW rule, so the row sits at the panel top.
	 */
	private RelativeLayout.LayoutParams getItemParams(int layoutId) {
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(-1,
				item_input_height);
		rl.topMargin = top_margin;
		if (layoutId != 0) {
			rl.addRule(RelativeLayout.BELOW, layoutId);
		}
		return rl;
	}

	/**
	 * Places an input right of the label with id tid, vertically centred and 10dp from it.
	 */
	private RelativeLayout.LayoutParams getEditTextParams(int tid) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1,
				-2);
		lp.leftMargin = userPlugin.getUiTool().dpToPx(10);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.addRule(RelativeLayout.RIGHT_OF, tid);
		return lp;
	}

	/**
	 * Wrap-content, vertically centred params for the row labels.
	 */
	private RelativeLayout.LayoutParams getItemTextParams() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-2,
				-2);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		return lp;
	}

	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case ID_NO_FIND_BACK_BUTTON:
				mLoginDialog.switchPage(1);
				break;
			case ID_BUTTON_NEXT:

				// Trimmed before the empty check, so an account of only spaces counts as empty and
				// sends no request.
				targetAccount = ((TextView) findViewById(ID_FIND_BACK_ACCOUNT)).getText().toString().trim();
				if (TextUtils.isEmpty(targetAccount)) {
					userPlugin.makeToast(userPlugin.getString("char_modify_user"));
				} else {
					getProtectedInfo(targetAccount);

				}

				break;
			case ID_BUTTON_SET_PWD_BY_MOBILE:

				// Validation runs in order: code present, password present, length 6 to 20, then
				// the character set. Only the first failure is toasted. For example, "abc12" (5
				// chars) gets invalid_1, and "abc 1234" (8 chars with a space) passes length but
				// fails the regex with invalid_2.
				accessCode = ((TextView) findViewById(ID_INPUT_ACCESS_CODE)).getText().toString().trim();

				new_pwd = ((TextView) findViewById(ID_INPUT_NEW_PWD_BY_MOBILE)).getText().toString().trim();

				if (TextUtils.isEmpty(accessCode)) {
					userPlugin.makeToast(userPlugin.getString("dgc_input_access_code"));
				} else if (TextUtils.isEmpty(new_pwd)) {
					userPlugin.makeToast(userPlugin.getString("chat_login_failed_password_empty"));
				} else if (new_pwd.length() < 6 || new_pwd.length() > 20) {
					userPlugin.makeToast(userPlugin.getString("chat_register_password_invalid_1"));
				} else if (!new_pwd.matches("[a-zA-Z0-9_]{6,20}")) {
					userPlugin.makeToast(userPlugin.getString("chat_register_password_invalid_2"));
				} else {
					getPassword("mobile");
				}

				break;
			case ID_BUTTON_SET_PWD_BY_MB:

				// Unlike the other inputs, the answer is not trimmed, so an answer of only spaces
				// passes the empty check and is sent as is.
				security_answer = answer_input.getText().toString();

				new_pwd = ((TextView) findViewById(ID_INPUT_NEW_PWD_BY_MB)).getText().toString().trim();

				if (TextUtils.isEmpty(security_answer)) {
					userPlugin.makeToast(userPlugin.getString("dgc_input_safe_answer"));
				} else if (TextUtils.isEmpty(new_pwd)) {
					userPlugin.makeToast(userPlugin.getString("chat_login_failed_password_empty"));
				} else if (new_pwd.length() < 6 || new_pwd.length() > 20) {
					userPlugin.makeToast(userPlugin.getString("chat_register_password_invalid_1"));
				} else if (!new_pwd.matches("[a-zA-Z0-9_]{6,20}")) {
					userPlugin.makeToast(userPlugin.getString("chat_register_password_invalid_2"));
				} else {
					// The same password rules as the mobile branch apply before submitting with
					// action "mb".
					getPassword("mb");
				}
				break;
			}

		}
	};

	/**
	 * Schedules one tick 1000 ms ahead, carrying the remaining seconds in arg1. handleMessage
	 * calls this again with arg1 - 1, forming a chain. From countDown(120), the label shows 120
	 * after 1 s and reaches 0 after 121 s, when the button is re-enabled.
	 */
	private void countDown(int sec) {
		Message messageToNotifyUI = delayHandler.obtainMessage();
		messageToNotifyUI.arg1 = sec;
		delayHandler.sendMessageDelayed(messageToNotifyUI, 1000);
	}

	/**
	 * 向服务器提交重置密码请求
	 * 
	 * @param action 找回方式："mobile" 或 "mb"
	 */

	final void getPassword(String action) {

		// The parameter set depends on the action. "type" is always added and equals the action,
		// so any other action sends only "type".
		HashMap<String, String> params = new HashMap<String, String>();
		if (action.equals("mobile")) {
			// In the phone flow, targetAccount holds the phone number: it either matched
			// info.mobile or was overwritten with it in getProtectedInfo.
			params.put("mobile", targetAccount);
			params.put("code", accessCode);
			params.put("password", new_pwd);
		} else if (action.equals("mb")) {
			// 安全问题方式
			params.put("step", "4");
			params.put("security_question", info.security_question);
			params.put("security_answer", security_answer);
			params.put("name", targetAccount);
			params.put("password", new_pwd);
		}
		params.put("type", action);
		ServerRequest.send("POST", "accounts/getPassword", params,
				4352, null, new ResponseCallback() {

					@Override
					public void onSuccess(Object obj) {

						userPlugin.makeToast(userPlugin.getString("string_modify_pwd_success"));
						// After a successful reset, the user is logged out, and a new login runs
						// with the account and the new password.
						userPlugin.getUserHelper().logout(null, false, null);

						// The login runs only when the first entry of userLoginDialogs is
						// non-null. That dialog is handed to AccountLoginHelper before login.
						if (userPlugin.userLoginDialogs.get(0) != null) {
							AccountLoginHelper accountLoginHelper = AccountLoginHelper
									.getInstance(userPlugin);
							accountLoginHelper
									.setDialog(userPlugin.userLoginDialogs.get(0));

							accountLoginHelper.login(targetAccount, new_pwd);
						}
					}

					@Override
					public void onFail(ServerError error) {
						// An err_code of -1 shows the generic failure string. Any other code shows
						// the error's own text.
						if (error.err_code != -1) {
							userPlugin.makeToast(error.toString());
						} else {
							userPlugin.makeToast(userPlugin.getString("string_modify_pwd_fail"));
						}

					}
				});

	}

	/**
	 * 检查手机号码
	 */
	final boolean checkPhone() {
		// Reads info.mobile, so info must be set. An empty or null mobile toasts a message and
		// returns false.
		boolean valid = true;
		if (TextUtils.isEmpty(info.mobile)) {

			userPlugin.makeToast(userPlugin.getString("dgc_phone_num_is_empty"));
			valid = false;
		}
		return valid;
	}

	/**
	 * 获取带清空的EditText
	 */
	private ClearableEditText getClearEditText() {
		// Builds a single-line, transparent-background input with clear-button drawables and 7dp
		// padding on every side.
		ClearableEditText answer_input = new ClearableEditText(getContext());
		answer_input.setClearDrawables(
				userPlugin.getDrawable("dgc_edit_clear.png"),
				userPlugin.getDrawable("dgc_edit_clear_action.png"));
		answer_input.setTextColor(Color.parseColor("#000000"));
		answer_input.setSingleLine(true);
		answer_input.setBackgroundColor(Color.TRANSPARENT);
		answer_input.setTextSize(TypedValue.COMPLEX_UNIT_SP, label_size);

		answer_input.setPadding(//
				userPlugin.getUiTool().dpToPx(7),//
				userPlugin.getUiTool().dpToPx(7), //
				userPlugin.getUiTool().dpToPx(7),//
				userPlugin.getUiTool().dpToPx(7)//
		);
		return answer_input;
	}

	final void getProtectedInfo(String value) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("name", value);
		// Requests protection info for the typed account. The reply is delivered as a ProtectInfo.
		ServerRequest.send("GET", "account/getProtectInfo",
				params, 257, ProtectInfo.class,
				new ResponseCallback() {

					@Override
					public void onSuccess(Object obj) {
						// Stored for the later screens, checkPhone, the code request and
						// getPassword.
						info = (ProtectInfo) obj;

						// Example: account "alice" with both a mobile and a question set gets the
						// question screen, because "alice" differs from the mobile. Typing the
						// bound mobile itself gets the phone screen. With only a mobile set,
						// targetAccount is replaced by it and the phone screen opens.
						if (TextUtils.isEmpty(info.mobile)
								&& TextUtils.isEmpty(info.security_question)) {
							// 既没有绑定手机，也没有设置密保问题的，不允许找回密码
							switchNoFindLayout();
						} else {
							// 根据服务端返回的数据判断用哪种方式找回
							if (!TextUtils.isEmpty(info.mobile)
									&& targetAccount.equals(info.mobile)) {
								// 手机验证
								switchPhoneLayout();
							} else {
								if (!TextUtils.isEmpty(info.security_question)) {
									// 走问题
									switchSafeLayout();
								} else {
									// 已经绑定手机的用户，手机号就强制改为绑定的手机号
									if (!TextUtils.isEmpty(info.mobile)) {
										// Rewriting targetAccount makes getPassword send the bound
										// mobile as "mobile", and makes the later login use it.
										targetAccount = info.mobile;
										switchPhoneLayout();
									}
								}
							}
						}
					}

					@Override
					public void onFail(ServerError error) {
						// On failure, the panel stays on the account screen and shows the error
						// text.
						userPlugin.makeToast(error.toString());
					}
				});
	}

	/**
	 * 保护信息实体
	 */
	class ProtectInfo extends ResponseData {
		public String security_question;
		public String mobile;
	}

	/**
	 * 获取验证码
	 */
	private OnClickListener getCodeListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// A disabled button ignores clicks, so no new request is sent while the countdown
			// runs.
			if (checkPhone() && accessCodeBtn.isEnabled()) {
				HashMap<String, String> params = new HashMap<String, String>();
				// The code goes to the bound mobile from info, not to anything the user typed.
				params.put("phone", info.mobile);
				params.put("type", "getPassword");
				ServerRequest.send("GET", "accounts/getCode",
						params, 256, null,
						new ResponseCallback() {

							@Override
							public void onSuccess(Object obj) {
								Log.e(tag, "success=" + obj.toString());
								// The countdown starts only when the reply's string form contains
								// "success". Otherwise the button stays enabled and no message is
								// shown.
								if (obj.toString().contains("success")) {
									Log.e(tag, "获取验证码成功");
									// Disabling and greying the button before countDown(120)
									// blocks repeat requests until the chain reaches zero.
									accessCodeBtn.setEnabled(false);
									accessCodeBtn.setTextColor(Color.parseColor("#999999"));
									countDown(120);
								}

							}

							@Override
							public void onFail(ServerError error) {
								if (error.err_code != -1) {
									userPlugin.makeToast(error.toString());
								} else {
									userPlugin.makeToast(userPlugin.getString("dgc_get_code_error"));
								}

							}
						});

			}
		}

	};

	/**
	 * 计时获取验证码
	 */
	{
		// A no-argument Handler binds to the looper of the constructing thread, so ticks run on
		// that thread.
		delayHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// accessCodeBtn is null until a phone screen is built, and ticks before then are
				// ignored.
				if (accessCodeBtn != null) {
					if (msg.arg1 > 0) {
						// 陆续回调方法通知还剩多少秒
						accessCodeBtn.setText(String.format(
								userPlugin.getString("dgc_delay_get_code"), msg.arg1));
						countDown(msg.arg1 - 1);
					} else {
						// 倒计时完毕时触发
						accessCodeBtn.setEnabled(true);
						// When the countdown ends, the button is re-enabled with a blue colour and
						// the string_get_access_code label, which differ from its initial orange
						// colour and label.
						accessCodeBtn.setTextColor(Color.parseColor("#3b5a88"));
						accessCodeBtn.setText(userPlugin.getString("string_get_access_code"));
					}
				}
			}
		};
	}
}
