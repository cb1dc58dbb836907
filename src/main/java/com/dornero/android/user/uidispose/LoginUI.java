package com.dornero.android.user.uidispose;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornero.android.joint.ServiceSwitchChecker;
import com.dornero.android.joint.multi.MultiUserManager;
import com.dornero.android.res.ResourceHelper;
import com.dornero.android.user.impl.UserPlugin;
import com.s1.lib.internal.SkynetCache;

/**
 * The WeChat login in the login dialog's module row. The row shows only when the server's service
 * switch enables WeChat login: asked once a run (ServiceSwitchChecker; ServiceSwitchHandler keeps
 * the answer in SkynetCache and shows the row), then read from SkynetCache. A tap closes the login
 * dialog and logs in with the "wechat" plugin for the same login listener.
 */
public final class LoginUI implements View.OnClickListener {
	private final Activity activity;
	private final Dialog dialog;

	public LoginUI(Activity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	/** Adds the WeChat button to the row, which shows only while WeChat login is enabled. */
	public void addWechatLogin(LinearLayout layout, LinearLayout.LayoutParams params) {
		TextView wechat = new TextView(activity);
		wechat.setText(activity.getString(ResourceHelper.getIdentifier(activity.getPackageName(), "string",
				"dgc_wechat_login")));
		wechat.setGravity(Gravity.CENTER);
		wechat.setTextColor(Color.WHITE);
		wechat.setBackgroundColor(Color.parseColor("#1aad19"));
		wechat.setOnClickListener(this);
		layout.addView(wechat, params);
		SkynetCache cache = SkynetCache.get();
		layout.setVisibility("true".equals(cache.get("wx_loginenable")) ? View.VISIBLE : View.GONE);
		if (!Boolean.TRUE.equals(cache.get("is_service_switch_has_request"))) {
			ServiceSwitchChecker.getInstance().checkServiceSwitch(new ServiceSwitchHandler(this, layout));
		}
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		MultiUserManager.getInstance().login(activity, "wechat", UserPlugin.getInstance().getLoginHandler());
	}
}
