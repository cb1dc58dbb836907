/*
 * Starts a Facebook share screen and manages app activation tracking. share stores the map on the
 * instance and the handler in a static field, then opens DskyFBShareActivity; getHolder and
 * getPayCallback both return that handler and getExtraInfo returns the map. onInitialize reads the
 * cached isFBAdv flag, and onResume and onPause activate or deactivate tracking only when it is
 * true, so onInitialize must run first.
 */
package com.talvetro.casual;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.s1.lib.internal.SkynetCache;
import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.interfaces.IShare;

import java.util.Map;

public class FaceBookShareSDK extends Plugin implements IShare {

	private static FaceBookShareSDK instance;
	private static String logTag = "FaceBookShareSDK";
	/**
	 * Per instance, while the handler below is static, so getExtraInfo sees only the map stored on
	 * the same object that share was called on.
	 */
	private Map<String, Object> extraInfo;
	private static PluginResultHandler pluginResultHandler;

	public PluginResultHandler getHolder() {
		return pluginResultHandler;
	}

	public static FaceBookShareSDK getInstance() {
		if (instance == null) {
			synchronized (new Byte[] {}) {
				if (instance == null) {
					instance = new FaceBookShareSDK();
				}
			}
		}
		return instance;
	}

	/**
	 * Returns the same handler as getHolder.
	 */
	public PluginResultHandler getPayCallback() {
		return pluginResultHandler;
	}

	/* **************** 非登陆功能 *********************** */
	private Boolean isFBAdv;

	@Override
	protected void onInitialize(Context context) {

		Log.d(logTag, "onInitialize");
		// A missing or non-Boolean cache value becomes false, and the SDK is then left
		// uninitialized here.
		isFBAdv = Boolean.TRUE.equals(SkynetCache.get().get("isFBAdv"));
		if (isFBAdv) {
			FacebookSdk.sdkInitialize(context);
			Log.d(logTag, "facebook 初始化完成");
		}
	}

	public void onResume(Context context) {
		Log.d(logTag, "onResume");
		// isFBAdv stays null until onInitialize runs, and unboxing null here throws
		// NullPointerException; the same holds in onPause.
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
			Class.forName("com.facebook.FacebookSdk", false, getClass().getClassLoader());
			isFaceBookSDKPresent = true;

		} catch (ClassNotFoundException e) {
			isFaceBookSDKPresent = false;
		}
		return isFaceBookSDKPresent;
	}

	public Map<String, Object> getExtraInfo() {
		return extraInfo;
	}

	@Override
	public void share(Context currentActivity, Map<String, Object> extraInfo,
			PluginResultHandler cb) {
		// A null context is reported to cb as an ERROR; unlike the photo share there is no network
		// or app check before launching.
		if (currentActivity == null) {
			cb.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR,
					"activity is null"));
		} else {
			Log.d(logTag, "share");
			this.extraInfo = extraInfo;
			pluginResultHandler = cb;
			Intent i = new Intent(currentActivity, DskyFBShareActivity.class);
			currentActivity.startActivity(i);
		}
	}
}
