/*
 * Provides Facebook login, logout and app activation tracking as a user plugin. login keeps the
 * result handler in the public static cb field and, when the network is up, opens DskyFBActivity;
 * getHolder returns that same handler. onInitialize reads the cached isFBAdv flag, and onResume
 * and onPause activate or deactivate tracking only when it is true, so onInitialize has to run
 * before them. exit logs out through LoginManager only when DskyFBActivity reports a logged-in
 * state.
 */
package com.talvetro.casual;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.s1.lib.internal.SkynetCache;
import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.interfaces.IUser;
import com.s1.lib.utils.DeviceUtils;

import java.util.Map;

/**
 * Sns插件
 * */
public class FaceBookSDK extends Plugin implements IUser {

	private static String logTag = "FaceBookSDK";
	/**
	 * Static and public, so the handler from the latest login is the one seen by every instance
	 * and by other classes.
	 */
	public static PluginResultHandler cb;

	/* **************** Facebook 登陆 *********************** */

	@Override
	public void login(Context ctx, Map<String, Object> extraInfo, PluginResultHandler cb) {

		FaceBookSDK.cb = cb;

		Log.d(logTag, "login");

		// With no network only a toast is shown and the handler gets no result.
		if (!DeviceUtils.isNetworkAvailable(ctx)) {
			Log.d(logTag, "not  net");
			Toast.makeText(ctx, "無網絡連接", Toast.LENGTH_SHORT).show();
		} else {

			Intent i = new Intent(ctx, DskyFBActivity.class);
			ctx.startActivity(i);
		}

	}

	public PluginResultHandler getHolder() {
		return cb;
	}

	/**
	 * Only logs; the handler passed in is never called.
	 */
	@Override
	public void guestLogin(Context ctx, Map<String, Object> extraInfo, PluginResultHandler cb) {
		Log.d(logTag, "guestLogin");
	}

	/* **************** 非登陆功能 *********************** */
	private Boolean isFBAdv;

	@Override
	protected void onInitialize(Context context) {

		Log.d(logTag, "onInitialize");
		// Boolean.TRUE.equals turns a missing or non-Boolean cache value into false.
		isFBAdv = Boolean.TRUE.equals(SkynetCache.get().get("isFBAdv"));
		if (isFBAdv) {
			FacebookSdk.sdkInitialize(context);
			Log.d(logTag, "facebook 初始化完成");
		}
	}

	public void onResume(Context context) {
		Log.d(logTag, "onResume");
		// isFBAdv is a Boolean set only by onInitialize; before that it is null and unboxing it
		// here throws NullPointerException.
		if (isFBAdv) {
			AppEventsLogger.activateApp(
					context,
					context.getString(context.getResources().getIdentifier(
							"facebook_cpi", "string", context.getPackageName())));
		}
	}

	public void onPause(Context context) {
		if (isFBAdv) {
			AppEventsLogger.deactivateApp(
					context,
					context.getString(context.getResources().getIdentifier(
							"facebook_cpi", "string", context.getPackageName())));
		}
	}

	@Override
	public boolean isEnabled() {
		boolean isFaceBookSDKPresent = false;
		try {
			// Checks for the login class rather than FacebookSdk, so this plugin depends on the
			// login part of the library being packaged.
			Class.forName("com.facebook.login.LoginManager", false, getClass().getClassLoader());
			isFaceBookSDKPresent = true;

		} catch (ClassNotFoundException e) {
			isFaceBookSDKPresent = false;
		}
		return isFaceBookSDKPresent;
	}

	/*************** 账户退出方法 *********************/

	public void exit(Context ctx, PluginResultHandler cb) {
		Log.d(logTag, "exit");
		// Logout happens only when DskyFBActivity says a user is logged in; cb is not called in
		// either case.
		if (DskyFBActivity.getLoginStatus()) {
			LoginManager.getInstance().logOut();
			Log.d(logTag, "facebook exit");
		}
	}

}
