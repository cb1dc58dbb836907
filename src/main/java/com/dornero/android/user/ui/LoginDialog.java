/*
 * Builds and shows the login and registration screens of a full-screen translucent dialog entirely
 * in code, with no XML layout. The constructor only gathers singletons (plugin, login listener,
 * account manager), so setParams must be called before the dialog is shown: it creates uiTool,
 * sizes the centered window and calls initView, which adds the title bar and the shared content
 * panel mContent and then shows the login page. Every page switch clears mContent and rebuilds its
 * views, and records the current page in mPageType, which onBackPressed reads to decide between
 * returning to the login page and closing. Login, quick-login and sign-up clicks go to UserPlugin
 * with this dialog as the page, and the remaining actions go to the shared LoginActionListener.
 * The saved-account list is kept in accountList and shared by the username prefill, the drop-down
 * popup and its toggle button.
 */
package com.dornero.android.user.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.s1.lib.internal.ResourceManager;
import com.s1.lib.utils.DrawableUtils;
import com.s1.lib.view.TitleBarView;
import com.dornero.android.user.adapter.AccountAdapter;
import com.dornero.android.user.bean.LedouAccounts;
import com.dornero.android.user.impl.AccountLoginHelper;
import com.dornero.android.user.impl.LoginPage;
import com.dornero.android.user.impl.UserPlugin;
import com.dornero.android.user.impl.login.LoginActionListener;
import com.dornero.android.user.uidispose.LoginUI;
import com.dornero.android.user.util.AccountManager;
import com.dornero.android.user.util.UiTool;
import com.dornero.android.user.widget.ClearableEditText;
import com.dornero.android.user.widget.DialogSize;

import java.security.SecureRandom;
import java.util.List;
import java.util.Random;

public class LoginDialog extends Dialog implements LoginPage {

	private String tag = LoginDialog.class.getSimpleName();

	/**
	 * Current page: -1 until the first switchPage, 1 for login, 2 for registration, 4 for password
	 * recovery; onBackPressed treats every value other than 1 as "go back to login".
	 */
	protected int mPageType = -1;

	/**
	 * Text sizes in sp for input labels and for button labels; the forgot-password link uses
	 * label_size - 1.
	 */
	private final int label_size = 15;
	private final int button_label_size = 16;

	// 布局id
	protected static final int ID_HEADER_LAYOUT = 10010;
	// 主页
	protected static final int ID_CONTENT_LAYOUT = 10100;
	/**
	 * View ids set on rows so that sibling RelativeLayout rules such as BELOW and LEFT_OF can
	 * refer to them; only the ids set on views that exist in the current page take part in the
	 * layout.
	 */
	protected static final int ID_LAYOUT_SET_USER_NAME = 200;
	protected static final int ID_LAYOUT_SET_PWD = 201;
	protected static final int ID_LAYOUT_LOGIN_TYPE = 171;
	protected static final int ID_LAYOUT_BOTTOM = 181;
	protected static final int ID_LOGO = 111;
	protected static final int ID_LAYOUT_PASSWORD = 213;
	protected static final int ID_LAYOUT_NAME = 212;
	protected static final int ID_LAYOUT_EDIT_TEXT = 161;
	protected static final int ID_LAYOUT_ACTION_BUTTON = 211;
	protected static final int ID_CODE_LAYOUT = 217;
	protected static final int ID_LAYOUT_FORGET_PWD = 151;

	protected static final int ID_DEVIDE_LINE = 214;
	protected static final int ID_REG_DEVIDE_LINE = 215;
	protected static final int ID_USER_NAME_TEXT = 210;
	protected static final int ID_LAYOUT_PHONE_NUM = 216;
	protected static final int ID_LAYOUT_NEW_PWD = 218;
	/**
	 * Host activity, used as the Context for every view built here and as the source of the window
	 * manager, focus and input service.
	 */
	Activity mActivity;
	protected ResourceManager mResourceManager;
	private RelativeLayout mContent;
	private TitleBarView mHeader;

	private UserPlugin mUserPlugin;

	List<LedouAccounts> accountList;
	protected UiTool uiTool;
	/**
	 * Screen density read once in the constructor from the activity's display metrics.
	 */
	float mDensity;
	/**
	 * Pixel sizes computed in setParams through uiTool, so they are zero until setParams has run.
	 */
	private int top_margin;
	private int item_input_height;
	private int item_button_height;
	/**
	 * Character pool for generatePwd; with ten digits, each position of the generated password is
	 * one of 0 to 9.
	 */
	private static final char[] SUPPORTED_PWD_CHARACTORS = { '0', '1', '2',
			'3', '4', '5', '6', '7', '8', '9' };

	// 用户输入框编辑
	ClearableEditText et_username;
	/**
	 * Created only by switchMainLayout, so it is null until the login page has been built once;
	 * clearPwd checks for this.
	 */
	ClearableEditText et_password;
	Button btnDrop;
	RelativeLayout rl_name;

	/**
	 * Shared handler for the forgot-password link, the get-code buttons and the phone-registration
	 * submit button, and notified through onPageReady once the login page is built.
	 */
	LoginActionListener loginListener;

	// 下拉框
	PopupWindow popView;

	/**
	 * Adapter over accountList that feeds the account drop-down; recreated every time the login
	 * page is rebuilt.
	 */
	AccountAdapter mAdaper;

	// 用户管理类
	AccountManager accountManager;

	// 注册方式：UID为账号密码，PHONE为手机验证码
	private final int PAGE_TYPE_REG_UID = 11;
	/**
	 * Registration modes handled by switchRegisterPage: 11 for account and password, 12 for phone
	 * number with verification code.
	 */
	private final int PAGE_TYPE_REG_PHONE = 12;


	/**
	 * The fullscreen translucent theme lets setParams draw its own transparent root and a centered
	 * window background, instead of the default dialog frame.
	 */
	public LoginDialog(Activity activity) {
		super(activity,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.mActivity = activity;
		// Back presses still reach onBackPressed, which first returns from inner pages to the
		// login page.
		setCancelable(true);
		mDensity = mActivity.getResources().getDisplayMetrics().density;
		mUserPlugin = UserPlugin.getInstance();
		// The listener comes from the AccountLoginHelper singleton built around the UserPlugin
		// singleton, so every dialog instance shares the same listener object.
		loginListener = AccountLoginHelper.getInstance(UserPlugin.getInstance())
				.getLoginActionListener();
		accountManager = AccountManager.getInstance();
	}

	/**
	 * Must run before the dialog is shown and before any page switch, because it creates uiTool,
	 * stores the resource manager and the computed sizes, and builds the whole view tree; the data
	 * argument is not read here.
	 */
	public void setParams(ResourceManager resourceManager, String data) {
		uiTool = new UiTool(mActivity, mUserPlugin);
		this.mResourceManager = resourceManager;
		top_margin = uiTool.dp(20);

		item_input_height = uiTool.dp(64);
		item_button_height = uiTool.dp(56);

		// A transparent full-screen root holds a single child sized by DialogSize and centered, so
		// the area outside the child shows what is underneath.
		RelativeLayout root = new RelativeLayout(mActivity);
		root.setBackgroundColor(Color.TRANSPARENT);
		ViewGroup.LayoutParams rootParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		setContentView(root, rootParams);
		DialogSize dialogSize = new DialogSize(mActivity);

		RelativeLayout child = new RelativeLayout(mActivity);
		child.setBackgroundDrawable(resourceManager
				.getDrawable("dgc_window_bg.9.png"));
		LayoutParams childP = new LayoutParams(dialogSize.width,
				dialogSize.height);
		childP.addRule(RelativeLayout.CENTER_IN_PARENT);
		root.addView(child, childP);
		// initView needs mResourceManager and the sizes set above, so it must run last.
		initView(child);

	}

	/**
	 * Returns the panel whose children every page switch replaces; it is null before setParams.
	 */
	public View getContentView() {
		return mContent;
	}

	// 1: 登录页, 2: 注册页
	public void switchPage(int pageType) {
		// Only 1 (login) and 2 (account-and-password registration) are handled; any other value
		// leaves the current page and mPageType unchanged.
		switch (pageType) {
		case 1:
			switchMainLayout();
			break;
		case 2:
			switchRegisterPage(PAGE_TYPE_REG_UID);
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化所有view
	 * 
	 * @param rootLayout
	 */
	@SuppressLint("NewApi")
	private void initView(RelativeLayout rootLayout) {
		// The header is added first so that mContent's BELOW rule can find ID_HEADER_LAYOUT in the
		// same parent.
		initHeadView(rootLayout);

		// 初始化内容
		mContent = new RelativeLayout(mActivity);
		mContent.setId(ID_CONTENT_LAYOUT);
		LayoutParams conP = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		conP.addRule(RelativeLayout.BELOW, ID_HEADER_LAYOUT);
		// The negative top margin pulls the content up by 4 dp so it slightly overlaps the bottom
		// edge of the title bar.
		conP.topMargin = -uiTool.dp(4);
		rootLayout.addView(mContent, conP);

		// Padding must be set before switchPage(1) so the login page is laid out inside the 25 dp
		// side and bottom insets; the top inset is 0.
		setContentPadding(uiTool.dp(25f));

		switchPage(1);
	}

	/**
	 * Adds a title bar whose right button is always hidden; its title and left button are reset by
	 * each page switch.
	 */
	@SuppressLint("NewApi")
	private void initHeadView(RelativeLayout rootLayout) {
		mHeader = new TitleBarView(mActivity, mUserPlugin);
		mHeader.setId(ID_HEADER_LAYOUT);
		mHeader.setRightButtonVisibility(View.GONE);
		rootLayout.addView(mHeader);
	}

	/**
	 * 设置内容栏的padding
	 * 
	 * @param padding
	 */
	public void setContentPadding(int padding) {
		// Top padding stays 0; each page provides its own top spacing through row margins.
		mContent.setPadding(padding, 0, padding, padding);
	}

	// 登入页布局
	@SuppressLint("ResourceAsColor")
	private void switchMainLayout() {
		// Rebuilds the login page from scratch each time it is called, including the account list
		// and popup, so a return from another page shows fresh saved-account data.
		mPageType = 1;
		String title = mResourceManager.getString("chat_title_login");
		mHeader.setTitle(title);
		// The login page is the root page, so its back arrow is hidden; setLeftButton shows it
		// again on inner pages.
		mHeader.setLeftButtonVisibility(View.GONE);

		if (mContent != null) {
			mContent.removeAllViews();
		}
		int mGap = uiTool.dp(5);

		RelativeLayout mAccountPanel = mContent;

		rl_name = new RelativeLayout(mActivity);
		rl_name.setId(ID_LAYOUT_NAME);
		rl_name.setFocusableInTouchMode(true);
		rl_name.setFocusable(true);
		rl_name.setBackgroundDrawable(DrawableUtils.createStateDrawable(
				mResourceManager.getDrawable("dgc_item_bg_normal.9.png"),
				mResourceManager.getDrawable("dgc_item_bg_press.9.png")));
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				item_input_height);
		params.topMargin = uiTool.dp(40);
		mAccountPanel.addView(rl_name, params);

		btnDrop = new Button(mActivity);
		// Id 1040 lets the username field be placed LEFT_OF the drop button within the same row.
		btnDrop.setId(1040);
		btnDrop.setBackgroundDrawable(DrawableUtils.createStateDrawable(
				mResourceManager.getDrawable("dgc_down_arror.png"),
				mResourceManager.getDrawable("dgc_up_arror.png")));
		LayoutParams btnParams = new LayoutParams(uiTool.dp(68),
				uiTool.dp(64));
		btnParams.bottomMargin = -uiTool.dp(3);
		// The -1 argument means true for these parent-relative rules.
		btnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		btnParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		rl_name.addView(btnDrop, btnParams);
		// Opens or closes the account drop-down; see clickListener.
		btnDrop.setOnClickListener(clickListener);
		
		et_username = new ClearableEditText(mActivity);
		et_username.setId(272);
		et_username.setClearDrawables(
				mResourceManager.getDrawable("dgc_edit_clear.png"),
				mResourceManager.getDrawable("dgc_edit_clear_action.png"));
		et_username.setHint(mResourceManager.getString("chat_ledou_username_hint"));
		et_username.setSingleLine(true);
		et_username.setBackgroundColor(Color.TRANSPARENT);
		et_username.setTextSize(TypedValue.COMPLEX_UNIT_SP, label_size);
		// Unlike the other sizes, the inner padding uses uiTool.px instead of uiTool.dp.
		int padding = uiTool.px(7);
		et_username.setPadding(padding, padding, padding, padding);
		// The keyboard's action key moves focus to the next field, the password box.
		et_username.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		RelativeLayout.LayoutParams etParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		etParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		etParams.addRule(RelativeLayout.LEFT_OF, 1040);
		etParams.addRule(RelativeLayout.RIGHT_OF, ID_USER_NAME_TEXT);
		etParams.leftMargin = mGap;
		rl_name.addView(et_username, etParams);

		et_username.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});

		et_username.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		final LinearLayout layout = new LinearLayout(mActivity);
		layout.setId(ID_LAYOUT_PASSWORD);
		layout.setBackgroundDrawable(DrawableUtils.createStateDrawable(
				mResourceManager.getDrawable("dgc_item_bg_normal.9.png"),
				mResourceManager.getDrawable("dgc_item_bg_press.9.png")));
		layout.setGravity(Gravity.CENTER_VERTICAL);
		// The row takes focus from keys but not from touch, so tapping it does not steal focus
		// from the password field inside it.
		layout.setFocusableInTouchMode(false);
		layout.setFocusable(true);
		LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, item_input_height);
		layoutParams.topMargin = top_margin;
		layoutParams.addRule(RelativeLayout.BELOW, ID_LAYOUT_NAME);
		mAccountPanel.addView(layout, layoutParams);

		et_password = new ClearableEditText(mActivity);
		et_password.setId(273);
		et_password.setClearDrawables(mResourceManager
				.getDrawable("dgc_edit_clear.png"),
				mResourceManager.getDrawable("dgc_edit_clear_action.png"));

		et_password.setHint(mResourceManager.getString("chat_pwd_hint"));
		et_password.setSingleLine(true);
		et_password.setTextSize(TypedValue.COMPLEX_UNIT_SP, label_size);
		et_password.setPadding(padding, padding, padding, padding);
		et_password.setBackgroundColor(Color.TRANSPARENT);
		et_password.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		LinearLayout.LayoutParams ppParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, item_input_height);
		ppParams.leftMargin = mGap;
		layout.addView(et_password, ppParams);

		// Mirrors the password field's focus onto its row, so the row shows the pressed background
		// for as long as the field is being edited.
		et_password.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				layout.setPressed(hasFocus);
			}
		});

		LinearLayout actionlayout = new LinearLayout(mActivity);
		actionlayout.setOrientation(LinearLayout.HORIZONTAL);
		actionlayout.setId(ID_LAYOUT_ACTION_BUTTON);
		// With a weight sum of 2 and both buttons at weight 1, the two buttons split the row width
		// evenly, less the 16 dp gap to the right of the first button.
		actionlayout.setWeightSum(2);
		RelativeLayout.LayoutParams actionP = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, item_button_height);
		actionP.topMargin = top_margin;
		actionP.addRule(RelativeLayout.BELOW, ID_LAYOUT_PASSWORD);
		mAccountPanel.addView(actionlayout, actionP);
		Button quicklylogin = new Button(mActivity);
		quicklylogin.setId(532);
		quicklylogin.setBackgroundDrawable(getWhiteButtonBg());
		quicklylogin.setTextColor(Color.parseColor("#666666"));
		quicklylogin.setTextSize(TypedValue.COMPLEX_UNIT_SP, button_label_size);
		quicklylogin.setPadding(0, uiTool.px(8.5f), 0, uiTool.px(8.5f));
		quicklylogin.setText(mResourceManager.getString("chat_quickly_login_submit"));
		LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT);
		p1.weight = 1;
		p1.rightMargin = uiTool.dp(16);
		actionlayout.addView(quicklylogin, p1);
		quicklylogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Quick login is handed to UserPlugin with this dialog as the page, so the plugin
				// can read fields or switch pages through it.
				mUserPlugin.quickLogin(LoginDialog.this);
			}
		});

		Button loginButton = new Button(mActivity);
		loginButton.setId(531);
		loginButton.setBackgroundDrawable(getGreenButtonBg());
		loginButton.setTextColor(Color.parseColor("#FFFFFF"));
		loginButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, button_label_size);
		loginButton.setPadding(0, uiTool.px(8.5f), 0, uiTool.px(8.5f));
		loginButton.setText(mResourceManager.getString("chat_login_submit"));
		LinearLayout.LayoutParams bParams = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT);
		bParams.weight = 1;
		actionlayout.addView(loginButton, bParams);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mUserPlugin.loginGame(LoginDialog.this);
			}
		});

		// The bottom area is aligned to the bottom of the content panel, beneath the action
		// buttons.
		initBottomView(mAccountPanel);

		// savedAccounts supplies only its first entry, which decides which account is moved to the
		// top of accountList.
		List<LedouAccounts> savedAccounts = accountManager.getSavedAccounts(mActivity);
		accountList = accountManager.getAccounts();
		
		if (accountList != null && !accountList.isEmpty()) {

			// 把最新使用的id始终放在第一项
			LedouAccounts user = accountList.get(0);
			// Swaps the account whose username equals the first saved username into position 0 and
			// moves the old first entry to its place. For example, [A, B, C] with saved first C
			// becomes [C, B, A] at i = 2. A match at i = 0 rewrites the same entry, so nothing
			// changes.
			for (int i = 0; i < accountList.size(); i++) {
				LedouAccounts lau = accountList.get(i);
				if (!savedAccounts.isEmpty()) {
					if (lau.username.equals(savedAccounts.get(0).username)) {
						accountList.set(0, lau);
						accountList.set(i, user);
					}
				}
			}
		}

		if (accountList != null && !accountList.isEmpty()) {
			// Prefills the form from the account now at the head of the list.
			initAccountInfo(accountList.get(0));
		}

		// The popup is built after the reordering, so the drop-down shows the same order as the
		// prefilled first account.
		initPopView();

		// The drop button is shown only while there is at least one account to choose.
		if (!accountList.isEmpty()) {
			btnDrop.setVisibility(View.VISIBLE);
		} else {
			btnDrop.setVisibility(View.GONE);
		}
		// Called after all login views exist, so the listener can safely reach the fields and
		// buttons.
		loginListener.onPageReady();
		
		
	}

	/**
	 * 初始化用户名和密码
	 * 
	 * @param user
	 */
	final void initAccountInfo(LedouAccounts user) {

		// Resetting the input type keeps the password field masked each time the form is refilled.
		et_username.setText(user.username);
		et_password.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// The account manager is asked again by username, so the password prefill depends on
		// whether a stored account exists locally, not only on the list entry.
		LedouAccounts localUser = AccountManager.getInstance().getAccount(
				mActivity, user.username);
		// An account with neither an openid nor a local record gets an empty password. Otherwise
		// the fixed six-character text is shown only when the list entry's autoLogin flag is set;
		// any other case clears the field.
		if(user.openid == null && localUser == null){
			et_password.setText("");
		}else{
			if (user.autoLogin) {
				et_password.setText("!@#$%^");
			} else {
				et_password.setText("");
			}
		}
	}

	/**
	 * 下拉框
	 */
	private void initPopView() {
		// The delete callback hides the drop button and closes the popup once accountList has
		// become empty; while accounts remain, the popup stays open.
		mAdaper = new AccountAdapter(mActivity, accountList, mResourceManager,
				new AccountAdapter.OnDeleteAccountListener() {
					@Override
					public void onDeleteAccount() {
						if (accountList.isEmpty()) {
							btnDrop.setVisibility(View.GONE);
							popView.dismiss();
						}
					}
				});

		ListView lstView = new ListView(mActivity);
		lstView.setBackgroundColor(Color.TRANSPARENT);
		lstView.setDivider(null);
		lstView.setCacheColorHint(Color.TRANSPARENT);
		lstView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				// Picking an entry fills its username, clears the password, and then refills the
				// fixed text only when a stored account exists for that name with autoLogin set;
				// an entry without a stored account keeps an empty password.
				et_username.setText(accountList.get(index).username);
				et_password.setText("");
				LedouAccounts user = AccountManager.getInstance().getAccount(
						mActivity, accountList.get(index).username);

				if (user != null) {
					if (user.autoLogin) {
						et_password.setText("!@#$%^");
					} else {
						et_password.setText("");
					}
				}

				popView.dismiss();
			}
		});
		lstView.setAdapter(mAdaper);

		// The popup is as wide as the display minus twice uiTool.px(25), matching the 25-unit side
		// insets of the content panel.
		int cwidth = mActivity.getWindowManager().getDefaultDisplay()
				.getWidth()
				- uiTool.px(25) * 2;
		// With four or more entries the popup height is fixed at 300 pixels so the list scrolls;
		// with fewer it wraps its rows.
		if (mAdaper.getCount() >= 4) {
			popView = new PopupWindow(lstView, cwidth, 300, true);
		} else {
			popView = new PopupWindow(lstView, cwidth,
					LayoutParams.WRAP_CONTENT, true);
		}
		// A focusable popup with outside touch enabled and a background drawable is dismissed by
		// touching outside it or pressing back.
		popView.setFocusable(true);
		popView.setOutsideTouchable(true);
		popView.setBackgroundDrawable(mResourceManager
				.getDrawable("dgc_drop_bg.9.png"));
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				et_username.setOnFocusChangeListener(new OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
					}
				});
			}
		}, 100);
	}

	/**
	 * Builds a 10-character default account name: the letter D followed by nine digits, each from
	 * Random.nextInt(10), for example D plus 048213759. Used to prefill the registration name when
	 * no accounts are saved.
	 */
	private String generateNickname() {
		final int REG_UIN_NUM = 9;
		Random random = new Random();
		StringBuilder ret = new StringBuilder(11);
		ret.append("D");
		for (int i = 0; i < REG_UIN_NUM; i++)
			ret.append(random.nextInt(10));
		return ret.toString();
	}

	/**
	 * Builds a six-digit password by drawing each character from SUPPORTED_PWD_CHARACTORS with
	 * SecureRandom; every result is exactly six characters from 0 to 9.
	 */
	private String generatePwd() {
		final int REG_PWD_NUM = 6;
		Random random = new SecureRandom();
		StringBuilder ret = new StringBuilder(REG_PWD_NUM);
		int supLen = SUPPORTED_PWD_CHARACTORS.length;
		for (int i = 0; i < REG_PWD_NUM; i++)
			ret.append(SUPPORTED_PWD_CHARACTORS[random.nextInt(supLen)]);
		return ret.toString();
	}

	/**
	 * Adds a wrap-content horizontal strip and lets LoginUI add the WeChat login entry to it,
	 * sized 58 by 46 dp with a 5 dp left margin.
	 */
	protected void initUserModuleView(RelativeLayout moduleLayout) {

		LinearLayout paddLayout = new LinearLayout(mActivity);
		RelativeLayout.LayoutParams paddP = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		moduleLayout.addView(paddLayout, paddP);

		LinearLayout.LayoutParams logoP = new LinearLayout.LayoutParams(
				uiTool.dp(58), uiTool.dp(46));
		logoP.leftMargin = uiTool.dp(5);
		new LoginUI(mActivity, this).addWechatLogin(paddLayout, logoP);

	}

	/**
	 * 登入页底部布局，包括忘记密码
	 * 
	 * @param rootLayout
	 */
	protected void initBottomView(RelativeLayout rootLayout) {
		// Bottom area of the login page: a divider, then one row holding the third-party login
		// strip on the left and the forgot-password link on the right.
		RelativeLayout bottomlayout = new RelativeLayout(getContext());
		LayoutParams bottomParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rootLayout.addView(bottomlayout, bottomParams);

		ImageView devide_line = new ImageView(getContext());
		devide_line.setId(ID_DEVIDE_LINE);
		devide_line.setBackgroundDrawable(mResourceManager
				.getDrawable("dgc_login_line.png"));
		LayoutParams deviParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		bottomlayout.addView(devide_line, deviParams);

		RelativeLayout layout = new RelativeLayout(getContext());
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// The row sits 20 dp below the divider; the divider's id must be set before this rule
		// refers to it.
		layoutParams.addRule(RelativeLayout.BELOW, ID_DEVIDE_LINE);
		layoutParams.topMargin = top_margin;
		bottomlayout.addView(layout, layoutParams);

		initUserModuleView(layout);

		TextView forget_pwd = new TextView(mActivity);
		forget_pwd.setId(530);
		forget_pwd.setTextColor(Color.parseColor("#999999"));
		String forget_pwd_text = mResourceManager.getString("chat_forget_pwd");
		forget_pwd.setText(forget_pwd_text);
		forget_pwd.setTextSize(TypedValue.COMPLEX_UNIT_SP, label_size - 1);
		LayoutParams passwordParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		passwordParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		passwordParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		layout.addView(forget_pwd, passwordParams);
		// The shared loginListener receives this click; it handles several views built in this
		// file, which differ only in the view passed to onClick.
		forget_pwd.setOnClickListener(loginListener);
	}

	/**
	 * Confirm-style background: normal image, pressed image swapped in on press.
	 */
	private Drawable getGreenButtonBg() {
		Drawable up = mResourceManager
				.getDrawable("dgc_confirm_btn_normal.9.png");
		Drawable down = mResourceManager
				.getDrawable("dgc_confirm_btn_press.9.png");
		return DrawableUtils.createStateDrawable(up, down);

	}

	/**
	 * Secondary-style background with the same normal and pressed pairing as the green button.
	 */
	private Drawable getWhiteButtonBg() {
		Drawable up = mResourceManager.getDrawable("dgc_button_normal.9.png");
		Drawable down = mResourceManager.getDrawable("dgc_button_press.9.png");
		return DrawableUtils.createStateDrawable(up, down);
	}

	/**
	 * Shows the title bar's back arrow on inner pages; tapping it rebuilds the login page, which
	 * hides the arrow again.
	 */
	private void setLeftButton() {
		mHeader.setLeftButtonVisibility(View.VISIBLE);
		mHeader.setLeftButtonDrawable(DrawableUtils.createStateDrawable(
				mResourceManager.getDrawable("dgc_image_back_normal.png"),
				mResourceManager.getDrawable("dgc_image_back_press.png")));
		mHeader.setLeftButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchMainLayout();
			}
		});
	}

	/**
	 * 切换到注册页面
	 * @param type 注册方式
	 */
	final void switchRegisterPage(int type) {
		// Sets the registration title and back arrow, then draws the chosen registration form; an
		// unknown type leaves the previous content in place under the new title.
		mPageType = 2;
		String title = mResourceManager.getString("chat_title_register");
		mHeader.setTitle(title);

		setLeftButton();

		switch (type) {
		case PAGE_TYPE_REG_UID:
			switchRegPageByUid();
			break;
		case PAGE_TYPE_REG_PHONE:
			switchRegForGetCode();
			break;
		default:
			break;
		}
	}

	/**
	 * Account-and-password registration form: a name row, a password row, a submit button, and a
	 * link at the bottom that switches to phone registration.
	 */
	private void switchRegPageByUid() {
		RelativeLayout mAccountPanel = mContent;
		mAccountPanel.removeAllViews();

		String tip = mResourceManager.getString("chat_register_account");
		String hintText = mResourceManager
				.getString("chat_register_hint_account");
		LinearLayout uidlayout = uiTool.createItemLayout(tip, 784, hintText,
				false, 16);

		uidlayout.setId(ID_LAYOUT_SET_USER_NAME);
		uidlayout.setBackgroundDrawable(DrawableUtils.createStateDrawable(
				mResourceManager.getDrawable("dgc_item_bg_normal.9.png"),
				mResourceManager.getDrawable("dgc_item_bg_press.9.png")));
		RelativeLayout.LayoutParams uidP = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, item_input_height);
		uidP.topMargin = uiTool.dp(40);
		// The header is not a child of this panel, so this rule has no sibling to match; the row
		// is positioned by its top margin.
		uidP.addRule(RelativeLayout.BELOW, ID_HEADER_LAYOUT);
		mAccountPanel.addView(uidlayout, uidP);

		String setpwdtext = mResourceManager.getString("chat_register_pwd");
		String hiddtext = mResourceManager.getString("chat_register_hint_pwd");

		LinearLayout setpwd = uiTool.createItemLayout(setpwdtext, 785,
				hiddtext, false, 20);
		setpwd.setId(ID_LAYOUT_SET_PWD);
		setpwd.setBackgroundDrawable(DrawableUtils.createStateDrawable(
				mResourceManager.getDrawable("dgc_item_bg_normal.9.png"),
				mResourceManager.getDrawable("dgc_item_bg_press.9.png")));
		RelativeLayout.LayoutParams setpwdP = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, item_input_height);
		setpwdP.topMargin = top_margin;
		setpwdP.addRule(RelativeLayout.BELOW, ID_LAYOUT_SET_USER_NAME);
		mAccountPanel.addView(setpwd, setpwdP);

		// Only a user with no saved accounts gets a generated name prefilled. The lookup by id 784
		// targets the view created for the name row above, so it works only after that row has
		// been added to the dialog.
		if (accountList.isEmpty()) {
			String uid = generateNickname();
			TextView tv_uid = (TextView) findViewById(784);
			tv_uid.setText(uid);
		}

		Button regButton = new Button(mActivity);
		regButton.setId(533);
		regButton.setBackgroundDrawable(DrawableUtils.createStateDrawable(
				mResourceManager.getDrawable("dgc_confirm_btn_normal.9.png"),
				mResourceManager.getDrawable("dgc_confirm_btn_press.9.png")));
		regButton.setTextColor(Color.parseColor("#FFFFFF"));
		regButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, button_label_size);
		regButton.setPadding(0, uiTool.px(8), 0, uiTool.px(8));
		regButton.setText(mResourceManager.getString("chat_reigster_submit"));
		RelativeLayout.LayoutParams regParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, item_button_height);
		regParams.topMargin = top_margin;
		regParams.addRule(RelativeLayout.BELOW, ID_LAYOUT_SET_PWD);
		mAccountPanel.addView(regButton, regParams);
		regButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submission goes to UserPlugin with this dialog as the page, so the plugin can
				// read the entered name and password from it.
				mUserPlugin.loginSignUP(LoginDialog.this);
			}
		});

		RelativeLayout bottomlayout = new RelativeLayout(getContext());
		LayoutParams bottomParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mAccountPanel.addView(bottomlayout, bottomParams);

		ImageView devide_line = new ImageView(getContext());
		devide_line.setId(ID_REG_DEVIDE_LINE);
		devide_line.setBackgroundDrawable(mResourceManager
				.getDrawable("dgc_login_line.png"));
		LayoutParams deviParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		bottomlayout.addView(devide_line, deviParams);

		LinearLayout select_type = new LinearLayout(getContext());
		select_type.setGravity(Gravity.CENTER_HORIZONTAL);
		LayoutParams type_param = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		type_param.topMargin = top_margin;
		type_param.addRule(RelativeLayout.BELOW, ID_REG_DEVIDE_LINE);
		bottomlayout.addView(select_type, type_param);

		TextView prev_text = new TextView(getContext());
		prev_text.setTextColor(Color.parseColor("#999999"));
		prev_text.setText(mResourceManager.getString("dgc_reg_suggest1"));
		prev_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, label_size);
		LinearLayout.LayoutParams prev_p = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		select_type.addView(prev_text, prev_p);

		TextView select_text = new TextView(getContext());
		select_text.setTextColor(Color.parseColor("#e7ad42"));
		select_text.setText(mResourceManager.getString("dgc_reg_by_phone"));
		select_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, label_size);
		LinearLayout.LayoutParams statuepwdP = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		statuepwdP.leftMargin = uiTool.dp(10);
		select_type.addView(select_text, statuepwdP);
		select_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Switches straight to the phone form without going through switchRegisterPage, so
				// the title, back arrow and mPageType of 2 stay as already set.
				switchRegForGetCode();
			}
		});
	}

	/**
	 * 用户手机验证码注册获取手机验证码
	 */
	private void switchRegForGetCode() {
		// First phone-registration step: a phone-number row, a get-code button handled by
		// loginListener, and a link back to account registration.
		RelativeLayout mAccountPanel = mContent;
		mAccountPanel.removeAllViews();

		String setpwdtext = mResourceManager.getString("dgc_reg_phone");
		String hiddtext = mResourceManager.getString("dgc_reg_phone_hint");
		LinearLayout accountlayout = uiTool.createItemLayout(setpwdtext, 7,
				hiddtext, false, 11);

		accountlayout.setId(ID_LAYOUT_PHONE_NUM);
		accountlayout.setBackgroundDrawable(DrawableUtils.createStateDrawable(
				mResourceManager.getDrawable("dgc_item_bg_normal.9.png"),
				mResourceManager.getDrawable("dgc_item_bg_press.9.png")));
		RelativeLayout.LayoutParams accountP = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, item_input_height);
		accountP.topMargin = uiTool.dp(40);
		accountP.addRule(RelativeLayout.BELOW, ID_HEADER_LAYOUT);
		mAccountPanel.addView(accountlayout, accountP);

		Button regButton = new Button(mActivity);
		regButton.setId(6);
		regButton.setBackgroundDrawable(DrawableUtils.createStateDrawable(
				mResourceManager.getDrawable("dgc_confirm_btn_normal.9.png"),
				mResourceManager.getDrawable("dgc_confirm_btn_press.9.png")));
		regButton.setTextColor(Color.parseColor("#FFFFFF"));

		regButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, button_label_size);
		regButton.setPadding(0, uiTool.px(8), 0, uiTool.px(8));
		regButton.setText(mResourceManager.getString("string_get_access_code"));
		RelativeLayout.LayoutParams regParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, item_button_height);

		regParams.topMargin = top_margin;
		regParams.addRule(RelativeLayout.BELOW, ID_LAYOUT_PHONE_NUM);
		mAccountPanel.addView(regButton, regParams);

		// The get-code click goes to the shared loginListener, which is expected to continue to
		// switchRegPageByPhone.
		regButton.setOnClickListener(loginListener);

		RelativeLayout bottomlayout = new RelativeLayout(getContext());
		LayoutParams bottomParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mAccountPanel.addView(bottomlayout, bottomParams);

		ImageView devide_line = new ImageView(getContext());
		devide_line.setId(ID_REG_DEVIDE_LINE);
		devide_line.setBackgroundDrawable(mResourceManager
				.getDrawable("dgc_login_line.png"));
		LayoutParams deviParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		deviParams.addRule(RelativeLayout.BELOW, regButton.getId());
		bottomlayout.addView(devide_line, deviParams);

		LinearLayout select_type = new LinearLayout(getContext());
		select_type.setGravity(Gravity.CENTER_HORIZONTAL);
		LayoutParams type_param = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		type_param.topMargin = top_margin;
		type_param.addRule(RelativeLayout.BELOW, ID_REG_DEVIDE_LINE);
		bottomlayout.addView(select_type, type_param);

		TextView prev_text = new TextView(getContext());
		prev_text.setTextColor(Color.parseColor("#999999"));
		prev_text.setText(mResourceManager.getString("dgc_reg_suggest2"));
		prev_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, label_size);
		LinearLayout.LayoutParams prev_p = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		select_type.addView(prev_text, prev_p);

		TextView select_text = new TextView(getContext());
		select_text.setTextColor(Color.parseColor("#e7ad42"));
		select_text.setText(mResourceManager.getString("dgc_reg_by_uid"));
		select_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, label_size);
		LinearLayout.LayoutParams statuepwdP = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		statuepwdP.leftMargin = uiTool.dp(10);
		select_type.addView(select_text, statuepwdP);
		select_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Returns through switchRegisterPage so the title and back arrow are set again
				// before the account form is redrawn.
				switchRegisterPage(PAGE_TYPE_REG_UID);
			}
		});

	}

	/**
	 * 手机注册 填写验证、新密码输入界面
	 */
	public void switchRegPageByPhone() {
		// Second phone-registration step: a verification-code row with a resend button on its
		// right, a new-password row and a submit button. It does not change mPageType or the
		// header, so both keep the values from the step before.
		RelativeLayout mAccountPanel = mContent;
		mAccountPanel.removeAllViews();

		RelativeLayout verify_code_layout = new RelativeLayout(mActivity);
		verify_code_layout.setId(ID_CODE_LAYOUT);
		LayoutParams verify_p = new LayoutParams(LayoutParams.FILL_PARENT,
				item_input_height);
		verify_p.topMargin = top_margin;
		mAccountPanel.addView(verify_code_layout, verify_p);

		Button getCodeButton = new Button(mActivity);
		getCodeButton.setId(8);
		// Three drawables are passed: normal, pressed and a third for the button's disabled state.
		getCodeButton
				.setBackgroundDrawable(DrawableUtils.createStateDrawable(
						mResourceManager.getDrawable("dgc_obtain_normal.9.png"),
						mResourceManager.getDrawable("dgc_obtain_press.9.png"),
						mResourceManager
								.getDrawable("dgc_btn_getcode_disable.9.png")));
		getCodeButton.setTextColor(Color.parseColor("#fe9500"));
		getCodeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, button_label_size);
		getCodeButton.setText(mResourceManager.getString("dgc_obtain_againt"));
		getCodeButton.setOnClickListener(loginListener);
		RelativeLayout.LayoutParams getParams = new RelativeLayout.LayoutParams(
				uiTool.dp(116), LayoutParams.FILL_PARENT);
		getParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		getParams.leftMargin = uiTool.dp(3);
		verify_code_layout.addView(getCodeButton, getParams);

		String inputTitle = mResourceManager.getString("title_access_code");
		LinearLayout input_code_layout = uiTool.createItemLayout(inputTitle,
				12, mResourceManager.getString("dgc_reg_input_code_hint"), false);
		input_code_layout.setBackgroundDrawable(DrawableUtils
				.createStateDrawable(mResourceManager
						.getDrawable("dgc_item_bg_normal.9.png"),
						mResourceManager
								.getDrawable("dgc_item_bg_press.9.png")));
		RelativeLayout.LayoutParams codeParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		codeParams.rightMargin = uiTool.dp(10);
		// The code input fills the row up to 10 dp left of the resend button; the button's id must
		// be set before this rule is added.
		codeParams.addRule(RelativeLayout.LEFT_OF, getCodeButton.getId());
		verify_code_layout.addView(input_code_layout, codeParams);

		String setpwdtext = mResourceManager.getString("string_pwd");
		String hiddtext = mResourceManager.getString("dgc_reg_new_pwd_hint");
		LinearLayout setpwd = uiTool.createItemLayout(setpwdtext, 11,
				hiddtext, false, 20);
		setpwd.setId(ID_LAYOUT_NEW_PWD);
		setpwd.setBackgroundDrawable(DrawableUtils.createStateDrawable(
				mResourceManager.getDrawable("dgc_item_bg_normal.9.png"),
				mResourceManager.getDrawable("dgc_item_bg_press.9.png")));
		RelativeLayout.LayoutParams setpwdP = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, item_input_height);
		setpwdP.topMargin = top_margin;
		setpwdP.addRule(RelativeLayout.BELOW, ID_CODE_LAYOUT);
		mAccountPanel.addView(setpwd, setpwdP);

		Button regButton = new Button(mActivity);
		regButton.setId(10);
		regButton.setBackgroundDrawable(DrawableUtils.createStateDrawable(
				mResourceManager.getDrawable("dgc_confirm_btn_normal.9.png"),
				mResourceManager.getDrawable("dgc_confirm_btn_press.9.png")));
		regButton.setTextColor(Color.parseColor("#FFFFFF"));
		regButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, button_label_size);
		regButton.setPadding(0, uiTool.px(8), 0, uiTool.px(8));
		regButton.setText(mResourceManager.getString("chat_reigster_submit"));
		RelativeLayout.LayoutParams regParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, item_button_height);
		regParams.topMargin = top_margin;
		regParams.addRule(RelativeLayout.BELOW, ID_LAYOUT_NEW_PWD);
		mAccountPanel.addView(regButton, regParams);
		// Submission also goes to the shared loginListener, as do the resend button and the
		// get-code button of the previous step.
		regButton.setOnClickListener(loginListener);

	}

	/**
	 * 切换到忘记密码界面
	 */
	public void switchFindPwdPage() {
		// Password recovery replaces the whole content panel with a FindBackPwdPanel given this
		// dialog, and shows the back arrow leading to the login page.
		mPageType = 4;

		setLeftButton();

		mContent.removeAllViews();
		mContent.addView(new FindBackPwdPanel(mActivity, this));
	}

	/**
	 * Safe to call before the login page exists; once built, it empties the password field of the
	 * current login form.
	 */
	public void clearPwd() {
		if (et_password != null) {
			et_password.setText("");
		}
	}

	/**
	 * From any inner page, back rebuilds the login page; only on the login page does it fall
	 * through to the default Dialog behavior, which cancels the dialog because it is cancelable.
	 */
	@Override
	public void onBackPressed() {
		if (mPageType != 1) {
			switchPage(1);
		} else {
			super.onBackPressed();
		}
	}

	View.OnClickListener bottomButtonOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	/**
	 * 展示防止沉迷说明
	 * 
	 * @param view
	 */
	private void showPreventInfatuate(RelativeLayout view) {
		// Adds a centered text block with the plugin's anti-addiction notice, as wide as the
		// dialog window and held 50 dp above the bottom of the given layout.
		TextView textv = new TextView(getContext());
		textv.setBackgroundDrawable(mResourceManager
				.getDrawable("dgc_window_bg.9.png"));
		textv.setText(mUserPlugin.getString("string_prevent_infatuate"));
		textv.setTextColor(Color.parseColor("#999999"));
		textv.setTextSize(TypedValue.COMPLEX_UNIT_SP, label_size);
		textv.setGravity(Gravity.CENTER);
		textv.setPadding(uiTool.dp(15), uiTool.dp(15), uiTool.dp(15),
				uiTool.dp(15));
		DialogSize size = new DialogSize(mActivity);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				size.width, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.bottomMargin = uiTool.dp(50);
		view.addView(textv, params);
		textv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

	}

	/**
	 * Toggle for the account drop-down. A null list does nothing; an open popup is closed; an
	 * empty list does nothing; otherwise the soft keyboard is hidden and the popup is shown under
	 * the name row.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 没有账号列表时不处理，否则会闪退
			if (accountList == null) {
				// The popup is created only together with accountList in switchMainLayout, so
				// returning here also avoids touching a popup that was never built.
				return;
			} else {
				if (popView.isShowing()) {
					popView.dismiss();// 关闭
				} else if (accountList.isEmpty()) {
					return;
				} else {
					// 判断是否在虚拟键盘上 是则隐藏键盘
					if (mActivity.getCurrentFocus() != null) {
						// The keyboard is hidden from the window's focused view before the popup
						// opens, so the keyboard does not cover the list.
						InputMethodManager imm = (InputMethodManager) mActivity
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(mActivity.getWindow()
								.getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
					// 显示下拉框
					new Handler().post(new Runnable() {
						// Showing the popup is posted to a later pass of the main looper, after
						// this click handling returns; the name row is looked up again by id and
						// the popup is skipped if that row is not in the current page.
						@Override
						public void run() {
							RelativeLayout ll = (RelativeLayout) findViewById(ID_LAYOUT_NAME);
							if (ll != null) {
								popView.showAsDropDown(ll, uiTool.dp(-6),
										uiTool.dp(5));
							}
						}
					});
				}

			}
		}

	};

}
