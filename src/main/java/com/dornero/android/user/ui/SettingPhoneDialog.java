/*
 * Builds, in code, a full-screen dialog that binds a phone number to the account through three
 * screens swapped inside one content layout. The entry screen takes a region and a number and asks
 * the server for a verification code. A successful request posts a message to delayHandler, which
 * builds the second screen, where the code and the account password are entered and a resend
 * button counts down. Confirm sends the bind request, and on success the success screen shows the
 * masked number. The screens share phoneEditText, countriesCode and phoneNum, so the second screen
 * and the confirm handler still read the number typed on the entry screen after its views are
 * removed.
 */
package com.dornero.android.user.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.s1.lib.internal.RequestListener;
import com.s1.lib.internal.ServerError;
import com.s1.lib.internal.ServerRequest;
import com.s1.lib.utils.DeviceUtils;
import com.s1.lib.utils.DrawableUtils;
import com.s1.lib.view.TitleBarView;
import com.dornero.android.payment.ResourceIds;
import com.dornero.android.user.util.UiTool;
import com.dornero.android.user.widget.ClearableEditText;
import com.dornero.android.user.widget.DialogSize;
import com.dornero.android.user.impl.UserPlugin;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingPhoneDialog extends Dialog {
	/**
	 * Log tag used by the code-request callbacks.
	 */
	String tag = "SettingPhoneDialog";

	/**
	 * Fixed ids let RelativeLayout rules such as BELOW and RIGHT_OF point at sibling views. These
	 * values, from 10010 to 10128, do not overlap the 0x8000 to 0x8004 values declared below.
	 */
	private static final int ID_HEADER_LAYOUT = 10000 + 10;
	private static final int ID_INFO_LAYOUT = 10000 + 11;
	private static final int ID_CONTENT_LAYOUT = 10000 + 100;

	private static final int ID_PHONE_LAYOUT = 10000 + 105;
	private static final int ID_PHONE_TEXTVIEW = 10000 + 106;
	private static final int ID_ACCESS_BUTTON = 10000 + 107;
	private static final int ID_OBTAIN_CODE_BUTTON_AGAINT = 10000 + 108;// 验证码countdonw按钮
	private static final int ID_ACCESS_CODE_TEXTVIEW = 10000 + 109;// 验证码textview

	private static final int ID_BIND_LAYOUT = 10000 + 113;
	private static final int ID_PWD_LAYOUT = 10000 + 111;
	private static final int ID_PWD_TEXTVIEW = 10000 + 112;

	private static final int ID_TIPS_TEXTVIEW = 10000 + 114;

	/**
	 * Text size in sp shared by most labels, buttons and rows.
	 */
	private final float label_size = 15f;
	Activity mActivity;
	UserPlugin userPlugin;
	private UiTool uiTool;
	private RelativeLayout mContent;
	/**
	 * Hold the input fields of the screen built most recently. phoneEditText keeps the entry
	 * screen's instance until switchMainLayout runs again, which is why code on the second screen
	 * can still read the typed number.
	 */
	ClearableEditText phoneEditText, accessCodeEditText, pwdEditText;
	/**
	 * The spinner listener sets countriesCode to the empty prefix, 852 or 853. phoneNum is rebuilt
	 * as prefix plus trimmed number on every get-code or confirm click, and checkPhone reads it
	 * from there.
	 */
	String countriesCode, phoneNum;// 地区代号
	Button firstAccessCodeBtn;// 第一个界面验证码按钮

	Button accessCodeBtn;// 第二个界面验证码按钮

	/**
	 * Serve both as Handler message codes and as GetCodeClickListener flags. A successful code
	 * request posts its flag, so GET_CODE_BUTTON builds the second screen and
	 * GET_CODE_BUTTON_AGAINT restarts the countdown. GET_CODE_CUT_DOWN carries one countdown tick.
	 */
	public final static int GET_CODE_BUTTON = 0x8000;
	public final static int GET_CODE_BUTTON_AGAINT = 0x8001;
	public final static int GET_CODE_CUT_DOWN = 0x8002;

	/**
	 * View ids that onClickListener.onClick switches on to tell the change and confirm buttons
	 * apart.
	 */
	public final static int CHANGE_BUTTON_ID = 0x8003; // 变更按钮
	public final static int CONFIRM_BUTTON_ID = 0x8004; // 确定按钮

	private final static int BIND_PHONE_ID = 10000 + 122; // 绑定手机textview id
	private final static int BIND_PHONE_NUMBER_ID = 10000 + 123; // 绑定手机textview
																	// id
	private final static int BIND_PHONE_LAYOUT_ID = 10000 + 124; // 绑定手机layout
	private final static int DOTED_LINE_ID = 10000 + 121; // 虚线
	private final static int BIND_PHONE_DOTED_LINE_ID = 10000 + 125; // 绑定手机虚线
	private final static int ID_CODE_LAYOUT = 10000 + 126; // 验证码layout

	private final static int ERROR_ICON_ID = 10000 + 118; // 叉叉icon
	private final static int SAFE_LEVEL_ID = 10000 + 119; // 安全级别text id
	private final static int WARN_LAYOUT_ID = 10000 + 120; // 安全提示layout id

	private final static int SUCCESS_ICON_ID = 10000 + 127; // 勾勾icon
	private final static int THIRD_SAFE_LEVEL_ID = 10000 + 128; // 绑定成功后安全级别text
																// id

	ArrayList<String> data_list;

	/**
	 * The body's width and height come from DialogSize, and the landscape or portrait pair is
	 * chosen once, from the orientation at construction time. The body is centered in a
	 * transparent root that fills the window.
	 */
	public SettingPhoneDialog(Activity activity, UserPlugin plugin) {
		super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.mActivity = activity;
		this.userPlugin = plugin;
		uiTool = plugin.getUiTool();
		setCancelable(true);

		RelativeLayout rootView = new RelativeLayout(mActivity);
		rootView.setBackgroundColor(Color.TRANSPARENT);
		setContentView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		final DialogSize window = new DialogSize(mActivity);

		RelativeLayout bodyView = new RelativeLayout(mActivity);
		bodyView.setBackgroundDrawable(plugin.getDrawable("dgc_window_bg.9.png"));

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DeviceUtils.isLandscape(mActivity) ? window.landscapeWidth
				: window.portraitWidth,

		DeviceUtils.isLandscape(mActivity) ? window.landscapeHeight : window.portraitHeight);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		rootView.addView(bodyView, lp);

		initView(bodyView);

	}

	/**
	 * Builds the title bar, the account info bar and the scrollable content. The info bar anchors
	 * below ID_HEADER_LAYOUT and the scroll view below ID_INFO_LAYOUT, so both ids must stay set
	 * on those views.
	 */
	private void initView(RelativeLayout parent) {

		initHeadLayout(parent);
		initUserInfoBarView(parent);
		initContentView(parent);

	}

	/* 顶部标题bar */
	private void initHeadLayout(RelativeLayout parent) {
		// The back click goes to the shared onClickListener, whose BACK_ID case cancels the
		// dialog. The right-hand control of the bar is hidden.
		TitleBarView header = new TitleBarView(mActivity, userPlugin);
		header.setId(ID_HEADER_LAYOUT);
		header.setTitle(userPlugin.getResourceManager().getString("title_set_phone"));
		final Drawable backDraw = DrawableUtils.createSelector(userPlugin.getDrawable("dgc_image_back_normal.png"), userPlugin
				.getDrawable("dgc_image_back_press.png"));
		header.setBackDrawable(backDraw);
		header.setOnBackClickListener(onClickListener);
		header.setRightVisibility(View.GONE);
		parent.addView(header);
	}

	/* 用户信息 */
	private void initUserInfoBarView(RelativeLayout parent) {
		// Gets ID_INFO_LAYOUT so the content scroll view can be placed below it.
		RelativeLayout userInfoBar = new NewUserInfoBarView(mActivity);
		userInfoBar.setId(ID_INFO_LAYOUT);
		userInfoBar.setBackgroundDrawable(userPlugin.getDrawable("dgc_bar_account_info.png"));
		// 52 scaled px tall. The negative top margin of 8 pulls the bar up to overlap the header's
		// bottom edge by that amount, and the 3 px side margins inset it.
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, uiTool.toScaledPx(52));
		lp.addRule(RelativeLayout.BELOW, ID_HEADER_LAYOUT);
		lp.topMargin = -uiTool.toScaledPx(8);
		lp.leftMargin = uiTool.toScaledPx(3);
		lp.rightMargin = uiTool.toScaledPx(3);
		parent.addView(userInfoBar, lp);
	}

	private void initContentView(RelativeLayout parent) {
		// Fills the space below the info bar, minus a 10 px bottom margin. fillViewport stretches
		// short screens to the full height, which lets the confirm button on the second screen sit
		// at the bottom. mContent is its only child.
		ScrollView scrollView = new ScrollView(mActivity);
		scrollView.setFillViewport(true);
		scrollView.setBackgroundColor(Color.TRANSPARENT);
		LayoutParams lp = new LayoutParams(-1, -1);
		lp.addRule(RelativeLayout.BELOW, ID_INFO_LAYOUT);
		lp.bottomMargin = uiTool.toScaledPx(10);
		parent.addView(scrollView, lp);

		RelativeLayout mainFrame = new RelativeLayout(mActivity);
		mainFrame.setId(ID_CONTENT_LAYOUT);
		mContent = mainFrame;
		// Landscape gets wider side padding (33.33 px against 10) and a smaller bottom padding (30
		// against 50 scaled px). setOrientation later uses the same side values as margins.
		if (DeviceUtils.isLandscape(mActivity)) {
			mainFrame.setPadding(uiTool.toPx(33.333332f), uiTool.toPx(10), uiTool.toPx(33.333332f),
					uiTool.toScaledPx(30));
		} else {
			mainFrame.setPadding(uiTool.toPx(10), uiTool.toPx(10), uiTool.toPx(10), uiTool.toScaledPx(50));
		}
		FrameLayout.LayoutParams fparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		scrollView.addView(mainFrame, fparams);

		// Opens on the success screen only when privacy info exists, is_mobile_activate is true
		// and mobile is non-empty. Any other case, including null privacy info, opens the entry
		// screen.
		if (userPlugin.getPrivacyInfo() != null && userPlugin.getPrivacyInfo().is_mobile_activate
				&& !TextUtils.isEmpty(userPlugin.getPrivacyInfo().mobile)) {
			switchSuccessLayout(); // 显示绑定成功页面
		} else {
			switchMainLayout(); // 显示绑定手机号界面
		}

	}

	/**
	 * 添加安全等级状态图
	 */
	final void switchMainLayout() {

		// add safe level warning
		if (mContent != null)
			mContent.removeAllViews();
		// Clears the current screen first, so the change button also uses this method to return to
		// entry. It then builds a warning block: error icon, safe-level label, the level text from
		// newCaculateSafeLevel, and a hint below the label.
		RelativeLayout warnLayout = new RelativeLayout(mActivity);
		warnLayout.setId(WARN_LAYOUT_ID);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		mContent.addView(warnLayout, params);

		ImageView errIcon = new ImageView(mActivity);
		errIcon.setId(ERROR_ICON_ID);
		errIcon.setBackgroundDrawable(userPlugin.getDrawable("dgc_image_error.png"));
		LayoutParams params1 = new LayoutParams(uiTool.toScaledPx(60),
				uiTool.toScaledPx(60));
		params1.addRule(RelativeLayout.CENTER_VERTICAL);
		params1.rightMargin = uiTool.toScaledPx(15);
		warnLayout.addView(errIcon, params1);

		TextView safeLevelTitle = new TextView(mActivity);
		safeLevelTitle.setId(SAFE_LEVEL_ID);
		safeLevelTitle.setText(userPlugin.getString("dgc_safe_level_text"));
		safeLevelTitle.setTextColor(Color.parseColor("#333333"));
		safeLevelTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, label_size);
		LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// The label sits right of the icon, the level right of the label, and the hint right of
		// the icon and below the label.
		params2.addRule(RelativeLayout.RIGHT_OF, ERROR_ICON_ID);
		warnLayout.addView(safeLevelTitle, params2);

		TextView safeLevel = new TextView(mActivity);
		safeLevel.setText(userPlugin.newCaculateSafeLevel());
		safeLevel.setTextColor(Color.parseColor("#f80813"));
		safeLevel.setTextSize(TypedValue.COMPLEX_UNIT_SP, label_size);
		LayoutParams params3 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params3.addRule(RelativeLayout.RIGHT_OF, SAFE_LEVEL_ID);
		warnLayout.addView(safeLevel, params3);

		TextView warnText = new TextView(mActivity);
		warnText.setText(userPlugin.getString("dgc_safe_level_device_text"));
		warnText.setTextColor(Color.parseColor("#666666"));
		warnText.setTextSize(TypedValue.COMPLEX_UNIT_SP, label_size);
		LayoutParams params4 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params4.addRule(RelativeLayout.RIGHT_OF, ERROR_ICON_ID);
		params4.addRule(RelativeLayout.BELOW, SAFE_LEVEL_ID);
		warnLayout.addView(warnText, params4);

		ImageView dottedLineIcon = new ImageView(mActivity);
		dottedLineIcon.setId(DOTED_LINE_ID);
		dottedLineIcon.setBackgroundDrawable(userPlugin.getDrawable("dgc_dotted_line.png"));
		LayoutParams params5 = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		// The dotted line sits under the warning block, and the phone row anchors below it through
		// DOTED_LINE_ID.
		params5.addRule(RelativeLayout.BELOW, WARN_LAYOUT_ID);
		params5.topMargin = uiTool.toScaledPx(10);
		mContent.addView(dottedLineIcon, params5);

		// add phone number
		RelativeLayout item = new RelativeLayout(mActivity);
		item.setId(ID_PHONE_LAYOUT);
		item.setBackgroundDrawable(DrawableUtils.createSelector(userPlugin.getResourceManager().getDrawable("dgc_item_bg_normal.9.png"),
				userPlugin.getResourceManager().getDrawable("dgc_item_bg_press.9.png")));
		item.setPadding(uiTool.toPx(10), 0, 0, 0);
		mContent.addView(item, getItemParams(DOTED_LINE_ID));
		// The region picker comes first in the phone row, and the number field is laid out to its
		// right through ID_PHONE_TEXTVIEW.
		Spinner spinner = new Spinner(mActivity, Spinner.MODE_DROPDOWN);
		spinner.setId(ID_PHONE_TEXTVIEW);

		// onItemSelected maps these entries to prefixes by comparing names, not positions. A new
		// entry needs a matching branch there, or it leaves countriesCode empty.
		data_list = new ArrayList<String>();
		data_list.add("臺灣");
		data_list.add("香港");
		data_list.add("澳門");

		ArrayAdapter<String> arr_adapter = new ArrayAdapter<String>(mActivity,
				android.R.layout.simple_spinner_item, data_list);
		// Dropdown rows use a layout looked up by name in the host package at runtime, while the
		// closed spinner uses the platform simple_spinner_item.
		arr_adapter.setDropDownViewResource(ResourceIds.getResourceId(mActivity.getPackageName(), "layout",
				"dgc_phone_register_item"));
		spinner.setAdapter(arr_adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView, View selectedView, int position, long id) {
				// Resetting first means a name with no branch gives no prefix, and the first entry
				// also yields the empty prefix. Example: choosing the second entry and typing
				// 91234567 makes phoneNum 85291234567 on the next click.
				countriesCode = "";
				if (data_list.get(position).equals("臺灣"))
					countriesCode = "";
				else if (data_list.get(position).equals("香港"))
					countriesCode = "852";
				else if (data_list.get(position).equals("澳門"))
					countriesCode = "853";
			}

			// Losing the selection also drops the prefix.
			public void onNothingSelected(AdapterView<?> parentView) {
				countriesCode = "";
			}
		});

		item.addView(spinner, getItemTextParams());

		phoneEditText = getClearEditText();
		phoneEditText.setInputType(InputType.TYPE_CLASS_PHONE);
		item.addView(phoneEditText, getEditTextParams(ID_PHONE_TEXTVIEW));
		// add obtain access code button
		firstAccessCodeBtn = new Button(mActivity);
		// Full-width button 37.33 px tall below the phone row. Its listener carries
		// GET_CODE_BUTTON, so a successful request replaces this screen with the code screen.
		firstAccessCodeBtn.setId(ID_ACCESS_BUTTON);
		firstAccessCodeBtn.setBackgroundDrawable(DrawableUtils.createSelector(userPlugin.getDrawable("dgc_confirm_btn_normal.9.png"),
				userPlugin.getDrawable("dgc_confirm_btn_press.9.png")));
		firstAccessCodeBtn.setTextColor(Color.WHITE);
		firstAccessCodeBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, label_size);
		firstAccessCodeBtn.setText(userPlugin.getResourceManager().getString("string_get_access_code"));
		LayoutParams params6 = new LayoutParams(LayoutParams.FILL_PARENT, uiTool.toPx(37.333332f));
		params6.topMargin = uiTool.toPx(10);
		params6.addRule(RelativeLayout.BELOW, ID_PHONE_LAYOUT);
		mContent.addView(firstAccessCodeBtn, params6);
		firstAccessCodeBtn.setOnClickListener(new GetCodeClickListener(GET_CODE_BUTTON));

	}

	/**
	 * Delegates to Dialog, which cancels the dialog because the constructor made it cancelable.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * 添加下一个界面
	 */
	final void switchSecondLayout() {
		// add bind phone info
		if (mContent != null)
			mContent.removeAllViews();
		// Replaces the entry screen with the code screen. It builds a row echoing the number with
		// a change button, the code field with a resend button to its right, the password field, a
		// tip, and a confirm button pinned to the bottom of a filling spacer.
		RelativeLayout bindLayout = new RelativeLayout(mActivity);
		bindLayout.setId(BIND_PHONE_LAYOUT_ID);
		bindLayout.setPadding(uiTool.toScaledPx(20), 0, uiTool.toScaledPx(20), 0);
		mContent.addView(bindLayout, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		TextView tipsTv = new TextView(mActivity);
		tipsTv.setId(BIND_PHONE_ID);
		tipsTv.setText(userPlugin.getString("dgc_bind_phone_text"));
		tipsTv.setTextColor(Color.parseColor("#333333"));
		tipsTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, label_size);
		bindLayout.addView(tipsTv, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		TextView phoneTv = new TextView(mActivity);
		phoneTv.setId(BIND_PHONE_NUMBER_ID);
		// phoneEditText still refers to the entry screen's field, now detached by removeAllViews.
		// Its text is the number as typed, without the region prefix.
		phoneTv.setText(phoneEditText.getText().toString());
		phoneTv.setTextColor(Color.parseColor("#e6710a"));
		phoneTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, label_size);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.RIGHT_OF, BIND_PHONE_ID);
		bindLayout.addView(phoneTv, lp);

		Button changeBtn = new Button(mActivity);
		changeBtn.setId(CHANGE_BUTTON_ID);
		changeBtn.setText(userPlugin.getString("dgc_change_telphone"));
		changeBtn.setBackgroundDrawable(DrawableUtils.createSelector(
				userPlugin.getDrawable("dgc_vip_normal.9.png"),
				userPlugin.getDrawable("dgc_vip_press.9.png")));
		changeBtn.setPadding(uiTool.toScaledPx(15), uiTool.toScaledPx(5), uiTool.toScaledPx(15), uiTool.toScaledPx(5));
		// The change button rebuilds the entry screen with a new number field and a new spinner.
		// The typed code and password are dropped with the old views.
		changeBtn.setOnClickListener(onClickListener);
		LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				uiTool.toScaledPx(40));
		lp1.addRule(RelativeLayout.RIGHT_OF, BIND_PHONE_NUMBER_ID);
		lp1.leftMargin = uiTool.toScaledPx(5);
		bindLayout.addView(changeBtn, lp1);

		ImageView dottedLineIcon = new ImageView(mActivity);
		dottedLineIcon.setId(BIND_PHONE_DOTED_LINE_ID);
		dottedLineIcon.setBackgroundDrawable(userPlugin.getDrawable("dgc_dotted_line.png"));
		LayoutParams params5 = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		params5.addRule(RelativeLayout.BELOW, BIND_PHONE_LAYOUT_ID);
		params5.topMargin = uiTool.toScaledPx(15);
		mContent.addView(dottedLineIcon, params5);

		RelativeLayout phoneLayout = new RelativeLayout(mActivity);
		phoneLayout.setId(ID_CODE_LAYOUT);
		mContent.addView(phoneLayout, getItemParams(BIND_PHONE_DOTED_LINE_ID));

		accessCodeBtn = new Button(mActivity);
		accessCodeBtn.setId(ID_OBTAIN_CODE_BUTTON_AGAINT);
		// The selector has a disabled state, so the countdown's setEnabled(false) also switches
		// the background.
		accessCodeBtn.setBackgroundDrawable(DrawableUtils.createSelectorWithDisabled(userPlugin.getResourceManager().getDrawable(
				"dgc_obtain_normal.9.png"), userPlugin.getResourceManager().getDrawable("dgc_obtain_press.9.png"), userPlugin
				.getResourceManager().getDrawable("dgc_btn_getcode_disable.9.png")));
		accessCodeBtn.setTextColor(Color.parseColor("#3b5a88"));
		accessCodeBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, label_size);
		accessCodeBtn.setText(userPlugin.getResourceManager().getString("dgc_obtain_againt"));
		accessCodeBtn.setOnClickListener(new GetCodeClickListener(GET_CODE_BUTTON_AGAINT));
		LayoutParams params7 = new LayoutParams(
				uiTool.toScaledPx(116), uiTool.toPx(45.333332f));
		params7.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params7.leftMargin = uiTool.toScaledPx(3);
		phoneLayout.addView(accessCodeBtn, params7);

		// Starts the countdown for the new accessCodeBtn. The message is handled after this method
		// returns, when the button is already assigned. The handler disables the button, raises
		// its generation counter and schedules the first tick.
		delayHandler.sendEmptyMessage(GET_CODE_BUTTON_AGAINT);

		RelativeLayout accessCodeItem = new RelativeLayout(mActivity);
		accessCodeItem.setBackgroundDrawable(DrawableUtils.createSelector(
				userPlugin.getResourceManager().getDrawable("dgc_item_bg_normal.9.png"),
				userPlugin.getResourceManager().getDrawable("dgc_item_bg_press.9.png")));
		accessCodeItem.setPadding(uiTool.toPx(10), 0, 0, 0);
		LayoutParams params8 = new LayoutParams(LayoutParams.FILL_PARENT,
				uiTool.toPx(45.333332f));
		// The code row fills the width left of the resend button, which is aligned right at 116
		// scaled px wide and 45.33 px tall.
		params8.addRule(RelativeLayout.LEFT_OF, ID_OBTAIN_CODE_BUTTON_AGAINT);
		phoneLayout.addView(accessCodeItem, params8);
		TextView tv = new TextView(mActivity);
		tv.setId(ID_ACCESS_CODE_TEXTVIEW);
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, label_size);
		tv.setText(userPlugin.getResourceManager().getString("title_access_code"));
		accessCodeItem.addView(tv, getItemTextParams());
		accessCodeEditText = getClearEditText();
		accessCodeEditText.setInputType(InputType.TYPE_CLASS_PHONE);

		accessCodeItem.addView(accessCodeEditText, getEditTextParams(ID_ACCESS_CODE_TEXTVIEW));

		RelativeLayout pwdLayout = new RelativeLayout(mActivity);
		pwdLayout.setId(ID_PWD_LAYOUT);
		pwdLayout.setBackgroundDrawable(DrawableUtils.createSelector(userPlugin.getResourceManager().getDrawable("dgc_item_bg_normal.9.png"),
				userPlugin.getResourceManager().getDrawable("dgc_item_bg_press.9.png")));
		pwdLayout.setPadding(uiTool.toPx(10), 0, 0, 0);
		mContent.addView(pwdLayout, getItemParams(ID_CODE_LAYOUT));

		TextView tv1 = new TextView(mActivity);
		tv1.setId(ID_PWD_TEXTVIEW);
		tv1.setTextColor(Color.BLACK);
		tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, label_size);
		tv1.setText(userPlugin.getResourceManager().getString("title_account_pwd"));
		pwdLayout.addView(tv1, getItemTextParams());

		pwdEditText = getClearEditText();
		// Password variation masks the typed characters.
		pwdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		pwdLayout.addView(pwdEditText, getEditTextParams(ID_PWD_TEXTVIEW));

		TextView tipsTv1 = new TextView(mActivity);
		tipsTv1.setId(ID_TIPS_TEXTVIEW);
		tipsTv1.setTextColor(userPlugin.getResourceManager().getColor("simple_tips"));
		tipsTv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		tipsTv1.setText(userPlugin.getResourceManager().getString("dgc_phone_binding_tv"));
		LayoutParams params4 = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		params4.addRule(RelativeLayout.BELOW, ID_PWD_LAYOUT);
		params4.topMargin = uiTool.toScaledPx(15);
		mContent.addView(tipsTv1, params4);

		// The spacer fills the space below the tip, so the 64 scaled px confirm button aligned to
		// its bottom ends up at the bottom of the content.
		RelativeLayout spacerLayout = new RelativeLayout(mActivity);
		LayoutParams lParams7 = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lParams7.addRule(RelativeLayout.BELOW, ID_TIPS_TEXTVIEW);
		lParams7.topMargin = uiTool.toScaledPx(15);
		mContent.addView(spacerLayout, lParams7);

		Button confirmBtn = new Button(mActivity);
		confirmBtn.setId(CONFIRM_BUTTON_ID);
		confirmBtn.setText(userPlugin.getString("chat_btn_sure"));
		confirmBtn.setTextColor(Color.WHITE);
		confirmBtn.setBackgroundDrawable(DrawableUtils.createSelector(
				userPlugin.getDrawable("dgc_confirm_btn_normal.9.png"),
				userPlugin.getDrawable("dgc_confirm_btn_press.9.png")));
		confirmBtn.setOnClickListener(onClickListener);
		LayoutParams lparams7 = new LayoutParams(LayoutParams.FILL_PARENT,
				uiTool.toScaledPx(64));
		lparams7.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		spacerLayout.addView(confirmBtn, lparams7);

	}

	/**
	 * 绑定手机成功页面
	 */
	final void switchSuccessLayout() {
		if (mContent != null)
			mContent.removeAllViews();
		// Builds the success screen: a check icon, the safe-level label and level, and a
		// horizontal row below them with the success text and the masked number.
		RelativeLayout warnLayout = new RelativeLayout(mActivity);
		warnLayout.setPadding(uiTool.toScaledPx(15), uiTool.toScaledPx(30), uiTool.toScaledPx(15), 0);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		mContent.addView(warnLayout, params);

		ImageView successIcon = new ImageView(mActivity);
		successIcon.setId(SUCCESS_ICON_ID);
		successIcon.setBackgroundDrawable(userPlugin.getDrawable("dgc_check_photo.png"));
		LayoutParams params1 = new LayoutParams(uiTool.toScaledPx(70),
				uiTool.toScaledPx(70));
		params1.rightMargin = uiTool.toScaledPx(15);
		warnLayout.addView(successIcon, params1);

		TextView safeLevelTitle1 = new TextView(mActivity);
		safeLevelTitle1.setId(THIRD_SAFE_LEVEL_ID);
		safeLevelTitle1.setText(userPlugin.getString("dgc_safe_level_text"));
		safeLevelTitle1.setTextColor(Color.parseColor("#333333"));
		safeLevelTitle1.setTextSize(TypedValue.COMPLEX_UNIT_SP, label_size);
		LayoutParams params21 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params21.addRule(RelativeLayout.RIGHT_OF, SUCCESS_ICON_ID);
		warnLayout.addView(safeLevelTitle1, params21);

		TextView safeLevel1 = new TextView(mActivity);
		safeLevel1.setText(userPlugin.newCaculateSafeLevel());
		safeLevel1.setTextColor(Color.parseColor("#f80813"));
		safeLevel1.setTextSize(TypedValue.COMPLEX_UNIT_SP, label_size);
		LayoutParams params31 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params31.addRule(RelativeLayout.RIGHT_OF, THIRD_SAFE_LEVEL_ID);
		warnLayout.addView(safeLevel1, params31);

		// add bind phone info
		LinearLayout bindLayout = new LinearLayout(mActivity);
		bindLayout.setId(ID_BIND_LAYOUT);
		bindLayout.setPadding(0, uiTool.toPx(10), 0, uiTool.toPx(10));
		LayoutParams lp51 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp51.addRule(RelativeLayout.RIGHT_OF, SUCCESS_ICON_ID);
		lp51.addRule(RelativeLayout.BELOW, THIRD_SAFE_LEVEL_ID);
		warnLayout.addView(bindLayout, lp51);

		TextView tipsTv = new TextView(mActivity);
		tipsTv.setTextColor(Color.parseColor("#333333"));
		tipsTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, label_size);
		tipsTv.setText(userPlugin.getResourceManager().getString("dgc_bind_telphone_number_success"));
		bindLayout.addView(tipsTv, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		TextView phoneTv = new TextView(mActivity);
		phoneTv.setTextColor(Color.parseColor("#4178c9"));
		phoneTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, label_size);
		// With null privacy info the number text is left empty.
		if (userPlugin.getPrivacyInfo() != null) {
			// Masks characters 3 to 6 of the stored mobile. For example, 13812345678 has 1234 at
			// that position and is shown as 138****5678; the same digits elsewhere stay shown.
			String mobile = userPlugin.getPrivacyInfo().mobile;
			phoneTv.setText(mobile.substring(0, 3) + "****" + mobile.substring(7));
		}

		bindLayout.addView(phoneTv, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
	}

	/**
	 * hide keyboard
	 */
	private void hideKeyboard() {
		// toggleSoftInput flips the keyboard's current state, so the result depends on whether it
		// is showing when called. Any exception from the call is swallowed.
		InputMethodManager inputMgr = (InputMethodManager) mActivity
				.getSystemService(Service.INPUT_METHOD_SERVICE);
		try {
			inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {

		}
	}

	/**
	 * Shared by the back control, the change button and the confirm button, and dispatched on the
	 * clicked view's id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
				case TitleBarView.BACK_ID:
					// Times cancel() and prints the elapsed milliseconds to standard error.
					long time = System.currentTimeMillis();
					cancel();
					System.err.println("time=" + (System.currentTimeMillis() - time));
					break;
				case CONFIRM_BUTTON_ID:
					// Rebuilds phoneNum from the prefix and the entry screen's field, then
					// validates in order: phone, then code, then password. The first failure shows
					// a toast and returns before any request is sent.
					phoneNum = countriesCode + phoneEditText.getText().toString().trim();
					if (checkPhone()) {
						String code = accessCodeEditText.getText().toString().trim();
						if (TextUtils.isEmpty(code)) {
							userPlugin.makeToast(userPlugin.getResourceManager().getString("dgc_input_access_code"));
							return;
						}
						String pwd = pwdEditText.getText().toString().trim();
						if (TextUtils.isEmpty(pwd)) {
							userPlugin.makeToast(userPlugin.getResourceManager().getString("dgc_input_present_pwd"));
							return;
						}
						// Sends the prefixed number, so the stored mobile carries the region code.
						bindPhone(phoneNum, code, pwd);
					}
					break;

				case CHANGE_BUTTON_ID:
					switchMainLayout();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * get code button listener
	 */
	class GetCodeClickListener implements View.OnClickListener {
		/**
		 * Either GET_CODE_BUTTON or GET_CODE_BUTTON_AGAINT. It decides whether the first button is
		 * locked during the request and which message a success posts.
		 */
		int flag;

		public GetCodeClickListener(int flag) {
			this.flag = flag;
		}

		@Override
		public void onClick(View v) {
			phoneNum = countriesCode + phoneEditText.getText().toString().trim();
			if (checkPhone()) {
				if (flag == GET_CODE_BUTTON) {
					// Blocks repeated taps on the first button while the request is pending.
					// onFail makes it clickable again.
					firstAccessCodeBtn.setClickable(false);
				}
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("phone", phoneNum);
				params.put("type", "bindPhone");
				// Asks accounts/getCode to send a bind code to the prefixed number.
				ServerRequest.send("GET", "accounts/getCode",
						params, 257, null,
						new RequestListener() {

							@Override
							public void onSuccess(Object obj) {
								Log.e(tag, "success=" + obj.toString());
								// The reply is checked as text: only a response whose string form
								// contains "success" posts the flag to delayHandler. Any other
								// reply is only logged.
								if (obj.toString().contains("success")) {
									Log.e(tag, "获取验证码成功");
									delayHandler.sendEmptyMessage(flag);
								}
							}

							@Override
							public void onFail(ServerError e) {
								if (flag == GET_CODE_BUTTON) {
									firstAccessCodeBtn.setClickable(true);
								}
								Log.e(tag, e.toString());
								// err_code -1 gets a generic localized message; any other code
								// shows the ServerError's own text.
								if (e.err_code != -1) {
									userPlugin.makeToast(e.toString());
								}
								else {
									userPlugin.makeToast(userPlugin.getResourceManager().getString("dgc_get_code_error"));
								}
							}

						});
			}
		}
	}

	/**
	 * Queues one tick a second ahead, with the seconds to display in arg1 and the countdown
	 * generation in arg2.
	 */
	final void countDown(int seconds, int flag) {
		Message message = delayHandler.obtainMessage();
		message.what = GET_CODE_CUT_DOWN;
		message.arg1 = seconds;
		message.arg2 = flag;
		delayHandler.sendMessageDelayed(message, 1000);
	}

	/**
	 * Runs the screen switch and the countdown. It is created without an explicit Looper, so it
	 * uses the looper of the thread that constructs the dialog.
	 */
	public Handler delayHandler = new Handler() {

		// Generation counter. Each GET_CODE_BUTTON_AGAINT raises it, so ticks still pending from
		// an earlier countdown carry an older arg2 and stop rescheduling.
		int flag = 0;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case GET_CODE_BUTTON:

					// A successful first request builds the second screen, which posts
					// GET_CODE_BUTTON_AGAINT itself to start counting.
					switchSecondLayout();
					break;

				case GET_CODE_BUTTON_AGAINT:
					// Disables the button, greys its text and shows 120 through the
					// dgc_obtain_againt format string, which receives the seconds as its one
					// argument.
					accessCodeBtn.setEnabled(false);
					accessCodeBtn.setTextColor(Color.parseColor("#999999"));
					accessCodeBtn.setText(String.format(userPlugin.getResourceManager().getString("dgc_obtain_againt"), 120));
					flag++;
					countDown(120, flag);
					break;

				case GET_CODE_CUT_DOWN:
					if (accessCodeBtn != null) {
						// Example: with flag 1, the tick with arg1 120 and arg2 1 arrives a second
						// later, shows 120 and schedules 119. The chain goes down to the tick with
						// arg1 1, which schedules 0. The 0 tick restores the button's enabled
						// state, blue text and get-code label. If a newer countdown raised flag to
						// 2, a positive tick with arg2 1 updates nothing and schedules nothing.
						if (msg.arg1 > 0) {
							if (msg.arg2 == flag) {
								accessCodeBtn.setText(String.format(
										userPlugin.getResourceManager().getString("dgc_obtain_againt"), msg.arg1));
								countDown(msg.arg1 - 1, msg.arg2);
							}
						}
						else {
							accessCodeBtn.setEnabled(true);
							accessCodeBtn.setTextColor(Color.parseColor("#3b5a88"));
							accessCodeBtn.setText(userPlugin.getResourceManager().getString("string_get_access_code"));
						}
					}
					break;

			}
		}
	};

	// 绑定手机
	final void bindPhone(final String mobile, String code, String pwd) {
		// Posts the prefixed mobile, the code and the password to accounts/accountBind. On failure
		// it only shows a toast and leaves the second screen and its fields as they are, so
		// confirm can be pressed again.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", mobile);
		params.put("code", code);
		params.put("password", pwd);
		params.put("type", "mobile");

		ServerRequest.send("POST", "accounts/accountBind",
				params, 4353, null,
				new RequestListener() {

					@Override
					public void onSuccess(Object obj) {
						Toast.makeText(
								mActivity,
								userPlugin.getResourceManager().getString("string_bind_phone_success"),
								Toast.LENGTH_SHORT).show();
						// Updates the cached privacy info in place, when the plugin has it, so the
						// success screen below can read the new number. A dialog built later from
						// the same plugin opens on the success screen. The stored mobile includes
						// the region prefix.
						if (userPlugin.getPrivacyInfo() != null) {
							userPlugin.getPrivacyInfo().is_mobile_activate = true;
							userPlugin.getPrivacyInfo().mobile = mobile;
						}
						switchSuccessLayout();
					}

					@Override
					public void onFail(ServerError e) {
						// Same mapping as the code request: err_code -1 gets the generic
						// bind-failure text, and other codes show the server's error.
						if (e.err_code != -1) {
							userPlugin.makeToast(e.toString());
						}
						else {
							userPlugin.makeToast(userPlugin.getResourceManager()
									.getString("string_bind_phone_fail"));
						}

					}

				});

	}

	// EditText placed right of the label
	private RelativeLayout.LayoutParams getEditTextParams(int id) {
		// Fills the rest of the row to the right of the view with the given id, vertically
		// centered with a 10 px gap.
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.leftMargin = uiTool.toPx(10);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.RIGHT_OF, id);
		return params;
	}

	// layout
	private RelativeLayout.LayoutParams getItemParams(int id) {
		// Row 45.33 px tall with a 10 px top gap, placed below the view with the given id. An id
		// of 0 adds no BELOW rule, so such a row would sit at the top of its parent.
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				uiTool.toPx(45.333332f));
		params.topMargin = uiTool.toPx(10);
		if (id != 0) {
			params.addRule(RelativeLayout.BELOW, id);
		}
		return params;
	}

	// item text
	private RelativeLayout.LayoutParams getItemTextParams() {
		// Labels are only vertically centered, so they sit at the row's left edge, inside its
		// padding.
		LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.CENTER_VERTICAL);
		return params1;
	}

	private ClearableEditText getClearEditText() {
		// Each call creates a new single-line field with a transparent background, clear icons, 15
		// sp black text and 7 px padding. Callers set its input type and placement.
		ClearableEditText editText = new ClearableEditText(mActivity);
		editText.setClearIcons(userPlugin.getResourceManager().getDrawable("dgc_edit_clear.png"),
				userPlugin.getResourceManager().getDrawable("dgc_edit_clear_action.png"));
		editText.setTextColor(Color.parseColor("#000000"));
		editText.setSingleLine(true);
		editText.setBackgroundColor(Color.TRANSPARENT);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
		editText.setPadding(uiTool.toPx(7), uiTool.toPx(7), uiTool.toPx(7), uiTool.toPx(7));
		return editText;
	}

	/**
	 * check phone number
	 */
	final boolean checkPhone() {
		// Callers must set phoneNum first. A leading 852 or 853 is stripped; an empty remainder
		// shows the empty-number toast, and fewer than 7 characters once spaces are removed shows
		// the second toast. Example: 85291234567 leaves 91234567, which is 8 characters and
		// passes. "8521234 5" leaves "12345", which is 5 characters and fails.
		String temp = phoneNum;
		if (temp.startsWith("852") || temp.startsWith("853"))
			temp = temp.substring(3, temp.length());
		if (TextUtils.isEmpty(temp)) {
			userPlugin.makeToast(userPlugin.getResourceManager().getString("dgc_phone_num_is_empty"));
			return false;
		} else if (temp.replaceAll(" ", "").length() < 7) {
			// This message is resolved by name in the host package through the activity, unlike
			// the first, which goes through the plugin's resource manager.
			userPlugin.makeToast(mActivity.getText(ResourceIds.getResourceId(mActivity.getPackageName(), "string",
					"dgc_phone_num_is_empty1")));
			return false;
		}
		return true;
	}

	public void setOrientation(int orientation) {
		// mContent's params come from its ScrollView parent and are cast to margins. Orientation 0
		// gets 10 px sides and any other value 33.33 px, the same side values initContentView uses
		// as padding for non-landscape and landscape. The bottom margin is set to 0.
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mContent.getLayoutParams();
		if (orientation == 0)
			lp.setMargins(
					uiTool.toPx(10),
					uiTool.toPx(10),
					uiTool.toPx(10),
					0);
		else
			lp.setMargins(
					uiTool.toPx(33.333332f),
					uiTool.toPx(10),
					uiTool.toPx(33.333332f),
					0);
		mContent.setLayoutParams(lp);
	}

}
