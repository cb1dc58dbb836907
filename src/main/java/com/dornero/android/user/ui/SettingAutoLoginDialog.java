/*
 * Builds a translucent full-screen dialog, entirely in code, that shows whether auto login is on
 * for the current session and offers a button to turn it off. The constructor centres a content
 * panel sized by DialogSize for the current orientation. initView then stacks a title bar, an
 * account info bar and a content area, builds the status text and button, and fills them through
 * initData. isShouldShow returns true when auto login is off, which hides the button. The button
 * clears auto login on any matching account records and on the guest preference, shows a toast,
 * and closes the dialog.
 */
package com.dornero.android.user.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.s1.lib.config.SkynetConfig;
import com.s1.lib.internal.SkynetCache;
import com.s1.lib.utils.DeviceUtils;
import com.s1.lib.utils.DrawableUtils;
import com.s1.lib.view.TitleBarView;
import com.dornero.android.user.bean.LedouAccounts;
import com.dornero.android.user.impl.UserHelper;
import com.dornero.android.user.impl.UserPlugin;
import com.dornero.android.user.util.AccountManager;
import com.dornero.android.user.util.UiTool;
import com.dornero.android.user.widget.DialogSize;

/**
 * 设置自动登录
 */
public class SettingAutoLoginDialog extends Dialog {
	private String TAG = this.getClass().getSimpleName();
	/**
	 * Fixed ids let RelativeLayout rules refer to views built in code; the offsets give header
	 * 10010, content 10100, accounts 10104 and status text 10101.
	 */
	private static final int ID_HEADER_LAYOUT = 10010;
	private static final int ID_ACCOUNTS_LAYOUT = ID_HEADER_LAYOUT + 94;
	private static final int ID_CONTENT_LAYOUT = ID_HEADER_LAYOUT + 90;
	private static final int ID_OLD_TEXTVIEW = ID_CONTENT_LAYOUT + 1;
	private static final int ID_NEW_TEXTVIEW = ID_CONTENT_LAYOUT + 2;
	private static final int ID_OLD_LAYOUT = ID_CONTENT_LAYOUT + 6;
	private static final int ID_NEW_LAYOUT = ID_CONTENT_LAYOUT + 7;
	/**
	 * Used as a size in sp units for the status text.
	 */
	private final int label_size = 15;
	Activity mActivity;
	private TextView tvAutoLoginStatus;
	private Button btnCloseAutoLogin;
	private  RelativeLayout mContent;
	private UserPlugin userPlugin;
	private UiTool uiTool;

	public SettingAutoLoginDialog(Activity activity, UserPlugin userPlugin) {
		// The fullscreen translucent theme, together with the transparent root layout, leaves only
		// the centred content panel visible.
		super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mActivity = activity;
		this.userPlugin = userPlugin;
		uiTool = userPlugin.getUiTool();
		setCancelable(true);
		RelativeLayout main = new RelativeLayout(mActivity);
		main.setBackgroundColor(Color.TRANSPARENT);
		setContentView(main, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		DialogSize dialogSize = new DialogSize(mActivity);
		RelativeLayout content = new RelativeLayout(mActivity);
		content.setBackgroundDrawable(userPlugin.getDrawable("dgc_window_bg.9.png"));
		// Orientation is read once at construction, and width and height are taken as a pair from
		// the same orientation.
		RelativeLayout.LayoutParams contentLp = new RelativeLayout.LayoutParams(DeviceUtils.isLandscape(mActivity) ? dialogSize.landscapeWidth : dialogSize.portraitWidth, DeviceUtils.isLandscape(mActivity) ? dialogSize.landscapeHeight : dialogSize.portraitHeight);
		contentLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		main.addView(content, contentLp);
		initView(content);
	}

	private void initView(RelativeLayout parent) {
		// 头部View
		initHeadView(parent);
		// 身份信息
		initUserInfoBarView(parent);

		mContent = new RelativeLayout(mActivity);
		mContent.setId(ID_CONTENT_LAYOUT);
		RelativeLayout.LayoutParams contentParam = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		if (DeviceUtils.isLandscape(mActivity)) {
			// Landscape margins are scaled from 100/3 ≈ 33.3 on the left and 80/3 ≈ 26.7 on the
			// right; portrait uses 10 on both sides.
			contentParam.setMargins(uiTool.scaleByWidth(100f / 3),
					uiTool.scaleByWidth(10),
					uiTool.scaleByWidth(80f / 3),
					0);
		} else {
			contentParam.setMargins(uiTool.scaleByWidth(10),
					uiTool.scaleByWidth(10),
					uiTool.scaleByWidth(10),
					0);
		}
		contentParam.addRule(RelativeLayout.BELOW, ID_HEADER_LAYOUT);
		// A RelativeLayout rule keeps one anchor per verb, so this second BELOW replaces the first
		// and the content sits under the account bar, which itself sits under the header.
		contentParam.addRule(RelativeLayout.BELOW, ID_ACCOUNTS_LAYOUT);
		parent.addView(mContent, contentParam);

		// Must come before initData, which uses the status text and button created here.
		switchMainLayout();
		initData();
	}

	private void initData() {
		// A true result (auto login off) shows the "no" status and hides the button; otherwise the
		// "yes" status is shown with the button.
		if (isShouldShow()) {
			tvAutoLoginStatus.setText(mActivity.getResources().getString(mActivity.getResources().getIdentifier("dgc_auto_login_status_no", "string", mActivity.getPackageName())));
			btnCloseAutoLogin.setVisibility(View.GONE);
		} else {
			tvAutoLoginStatus.setText(mActivity.getResources().getString(mActivity.getResources().getIdentifier("dgc_auto_login_status_yes", "string", mActivity.getPackageName())));
			btnCloseAutoLogin.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 读取是否应该显示
	 */
	private boolean isShouldShow() {
		// Starts false and is set true in every branch where no enabled auto-login record is
		// found.
		boolean isShow = false;
		String token = SkynetCache.get().getAccessToken();
		if (SkynetConfig.DEBUG_VERSION) {
			Log.i(TAG, "token:"+token);
		}

		UserHelper userHelper = UserPlugin.getInstance().getUserHelper();
		// The login type comes from the UserPlugin singleton rather than the userPlugin field.
		// Guest and third-party types share one "autoLogin" flag in the "guest" preferences, which
		// defaults to false.
		if (userHelper.getLoginType() == UserPlugin.GUEST_LOGIN_TYPE ||
				userHelper.getLoginType() == UserPlugin.QQ_LOGIN_TYPE ||
				userHelper.getLoginType() == UserPlugin.WEIXIN_LOGIN_TYPE ||
				userHelper.getLoginType() == UserPlugin.QQ_WEB_LOGIN_TYPE ||
				userHelper.getLoginType() == UserPlugin.SINA_LOGIN_TYPE ||
				userHelper.getLoginType() == UserPlugin.RENREN_LOGIN_TYPE ||
				userHelper.getLoginType() == UserPlugin.FB_LOGIN_TYPE) {
			Log.i(TAG, "当前自动登录为游客登录");
			SharedPreferences sp = mActivity.getSharedPreferences("guest", Context.MODE_PRIVATE);
			boolean autoLogin = sp.getBoolean("autoLogin", false);
			if (autoLogin) {
				Log.i(TAG, "游客登录,不需要对话框");
			} else {
				Log.i(TAG, "游客登录,需要对话框");
				isShow = true;
			}
		} else {
			// Other types are looked up by access token, first in the account manager's list and
			// then in its private store; the first record found decides, and when neither is found
			// the result is true.
			LedouAccounts currentAccount = AccountManager.getInstance().findAccount(token);
			LedouAccounts privateAccount = AccountManager.getInstance().findPrivateAccount(mActivity, token);
			if (currentAccount != null) {
				if (currentAccount.autoLogin) {
					Log.i(TAG, "其他登录currentAccount,不需要对话框");
				} else {
					Log.i(TAG, "其他登录currentAccount,需要对话框");
					isShow = true;
				}
			} else if (privateAccount != null) {
				if (privateAccount.autoLogin) {
					Log.i(TAG, "其他登录privateAccountList,不需要对话框");
				} else {
					Log.i(TAG, "其他登录privateAccountList,需要对话框");
					isShow = true;
				}
			} else {
				isShow = true;
				Log.i(TAG, "其他登录,currentAccount和privateAccountList都为空");
			}
		}

		return isShow;
	}

	private void switchMainLayout() {
		// removeAllViews lets the content area be rebuilt without stacking duplicate views.
		if (mContent != null) {
			mContent.removeAllViews();
		}
		initMainLayout(mContent);
	}

	private void initMainLayout(RelativeLayout parent) {
		tvAutoLoginStatus = new TextView(mActivity);
		tvAutoLoginStatus.setId(ID_OLD_TEXTVIEW);
		tvAutoLoginStatus.setTextColor(Color.BLACK);
		tvAutoLoginStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, label_size);
		parent.addView(tvAutoLoginStatus,
				getItemTextParams());

		btnCloseAutoLogin = new Button(mActivity);
		btnCloseAutoLogin.setText(mActivity.getResources().getString(mActivity.getResources().getIdentifier("dgc_btn_auto_login", "string", mActivity.getPackageName())));
		btnCloseAutoLogin.setTextColor(Color.WHITE);
		btnCloseAutoLogin.setBackgroundDrawable(DrawableUtils.createSelector(userPlugin.getDrawable("dgc_confirm_btn_normal.9.png"), userPlugin.getDrawable("dgc_confirm_btn_press.9.png")));
		btnCloseAutoLogin.setOnClickListener(mCompleteListener);
		// The button spans the full width at a scaled height of 64 and sits 20 scaled units above
		// the bottom of the content area.
		RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, uiTool.scaleByHeight(64));
		btnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		btnParams.bottomMargin = uiTool.scaleByHeight(20);
		parent.addView(btnCloseAutoLogin, btnParams);

	}

	private View.OnClickListener mCompleteListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				String token = SkynetCache.get().getAccessToken();
				AccountManager accountManager = AccountManager.getInstance();
				LedouAccounts currentAccount = accountManager.findAccount(token);
				LedouAccounts privateAccount = AccountManager.getInstance().findPrivateAccount(mActivity, token);

				// Both records are cleared when both exist, and the guest flag is cleared whatever
				// the login type, so every path in isShouldShow reads auto login as off
				// afterwards.
				if (currentAccount != null) {
					currentAccount.autoLogin = false;
					accountManager.saveAccount(currentAccount);
				}

				if (privateAccount != null) {
					privateAccount.autoLogin = false;
					accountManager.saveAccount(privateAccount);
				}

				SharedPreferences sp = mActivity.getSharedPreferences("guest", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("autoLogin", false);
				editor.commit();
				Toast.makeText(mActivity, mActivity.getResources().getString(mActivity.getResources().getIdentifier("dgc_auto_login_success", "string", mActivity.getPackageName())), Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mActivity, mActivity.getResources().getString(mActivity.getResources().getIdentifier("dgc_auto_login_error", "string", mActivity.getPackageName())), Toast.LENGTH_SHORT).show();
			} finally {
				cancel();
			}
		}
	};

	private RelativeLayout.LayoutParams getItemTextParams() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Sets no vertical rule, so the status text sits at the top left of the content area.
		lp.leftMargin = uiTool.scaleByWidth(10);
		return lp;
	}

	/**
	 * 初始化头部视图
	 */
	private void initHeadView(RelativeLayout parent) {

		// 头部标题栏
		// header
		TitleBarView titleBarView = new TitleBarView(mActivity, userPlugin);
		titleBarView.setId(ID_HEADER_LAYOUT);
		titleBarView.setTitle(mActivity.getResources().getString(mActivity.getResources().getIdentifier("dgc_pop_auto_login", "string", mActivity.getPackageName())));
		titleBarView.setBackDrawable(DrawableUtils.createSelector(userPlugin.getDrawable("dgc_image_back_normal.png"), userPlugin.getDrawable("dgc_image_back_press.png")));
		// The back arrow closes the dialog through cancel(); the right-hand title button is
		// hidden.
		titleBarView.setBackListener(mCloseListener);
		titleBarView.setRightVisibility(View.GONE);
		parent.addView(titleBarView);
	}

	private View.OnClickListener mCloseListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			cancel();
		}
	};

	private void initUserInfoBarView(RelativeLayout parent) {
		RelativeLayout accountLayout = new NewUserInfoBarView(mActivity);
		accountLayout.setId(ID_ACCOUNTS_LAYOUT);
		accountLayout.setBackgroundDrawable(userPlugin.getDrawable("dgc_bar_account_info.png"));
		// The bar has a fixed scaled height of 52 and is anchored under the header by its id.
		RelativeLayout.LayoutParams accountLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, uiTool.scaleByHeight(52));
		accountLp.addRule(RelativeLayout.BELOW, ID_HEADER_LAYOUT);
		// The negative top margin pulls the bar up 8 scaled units, so it overlaps the bottom of
		// the title bar.
		accountLp.topMargin = -uiTool.scaleByHeight(8);
		accountLp.leftMargin = uiTool.scaleByHeight(3);
		accountLp.rightMargin = uiTool.scaleByHeight(3);
		parent.addView(accountLayout, accountLp);

	}
}
