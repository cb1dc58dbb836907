/*
 * Plugin that starts AppsFlyer tracking when the app launches and forwards game events, passed as
 * Bundles, to AppsFlyer as named events. onInitialize stores the static context that
 * setExtraBundle uses. onAppInit checks by reflection that the AppsFlyer library is present. It
 * then sets device-id collection and starts tracking with a developer key read from SkynetCache.
 */
package com.talvetro.appsflyer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.s1.lib.config.SkynetConfig;
import com.s1.lib.internal.SkynetCache;
import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.interfaces.OnAppInitListener;

import java.util.HashMap;
import java.util.Map;

public class SdkPluginAppsFlyer extends Plugin implements OnAppInitListener {

	/*********************************************************
	 * Static Section
	 *********************************************************/

	private final static String TAG = "SdkPluginAppsFlyer";
	
	/**
	 * Shared by all instances. It is set in onInitialize and read by setExtraBundle, so it stays
	 * null until initialization has run.
	 */
	private static Context appContext = null; 

	/*********************************************************
	 * Plugin Section
	 *********************************************************/

	@Override
	protected void onInitialize(Context appContext) {
		if (SkynetConfig.DEBUG_VERSION) {
			Log.d(TAG, " 到达 onInitialize");
		}
		
		SdkPluginAppsFlyer.appContext = appContext;
		
	}

	@SuppressLint("NewApi")
	@Override
	public void onAppInit(Activity activity) {

		Log.e(TAG, " 到达init ");
		
		// Returns before any AppsFlyerLib call, so a build without that library never touches its
		// classes.
		if (!isEnabled()) {
			Log.e(TAG, "lack of " + "AppsFlyer libs, ignore it if don't need AppsFlyer");
			return;
		}

		
		/**************************** AppsFlyer *****************************/

		/**
		 * 处理AppsFlyer
		 */

		// appsflyer 不收集IMEI
		AppsFlyerLib.getInstance().setCollectIMEI(false);

		// 收集Androidid
		AppsFlyerLib.getInstance().setAndroidIdData(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));

		// appsflyer初始化
		AppsFlyerLib.getInstance().startTracking(activity.getApplication(), (String) SkynetCache.get().get("APPSFLYER_DEV_KEY"));

		Log.d(TAG, "初始化完成");

	}

	@Override
	public boolean isEnabled() {

		boolean enabled = true;

		try {
			// Passing false skips static initialization, so this only tests that this plugin's
			// class loader can find the class.
			Class.forName("com.appsflyer.AppsFlyerLib", false, getClass().getClassLoader());
		} catch (ClassNotFoundException e) {
			enabled = false;
		}

		return enabled;
	}

	public void setExtraBundle(Bundle bundle) {
		Log.i(TAG, "appsflyer setExtraBundle" + bundle.toString());

		try {
			String afType = bundle.getString("af_type");
			String afRevenue = bundle.getString("af_revenue");
			String afContentId = bundle.getString("af_content_id");
			String afCurrency = bundle.getString("af_currency");

			// Only logs. A null af_type still reaches the equals calls below, whose
			// NullPointerException is caught and printed, so no event is sent.
			if (TextUtils.isEmpty(afType)) {
				Log.e(TAG, "appsflyer数据上报的参数为空");
			}
			
			// Also only logs, and the events below are still given the null context.
			if (appContext == null) {
				Log.i(TAG, "appsflyer context为空");
			}
			
			// Each af_type value matches at most one branch. For example "login" sends af_login
			// with status success, and an unrecognised value sends nothing.
			if (afType.equals("registration")) {
				Map<String, Object> eventValue = new HashMap<String, Object>();
				eventValue.put("status", "success");
				AppsFlyerLib.getInstance().trackEvent(appContext, "af_complete_registration", eventValue);
				Log.i(TAG, "appsflyer数据上报：注册 " + eventValue);
			}
			if (afType.equals("login")) {
				Map<String, Object> eventValue = new HashMap<String, Object>();
				eventValue.put("status", "success");
				AppsFlyerLib.getInstance().trackEvent(appContext, "af_login", eventValue);
				Log.i(TAG, "appsflyer数据上报：登录 " + eventValue);
			}
			if (afType.equals("creat_order")) {
				Map<String, Object> eventValue = new HashMap<String, Object>();
				eventValue.put("status", "success");
				AppsFlyerLib.getInstance().trackEvent(appContext, "pay_created", eventValue);
				Log.i(TAG, "appsflyer数据上报：创建订单 " + eventValue);
			}
			// Only the purchase event carries data. Revenue, content id and currency are passed as
			// the strings read from the bundle, with null for any missing key.
			if (afType.equals("pay")) {
				Map<String, Object> eventValue = new HashMap<String, Object>();
				eventValue.put("af_revenue", afRevenue);
				eventValue.put("af_content_id", afContentId);
				eventValue.put("af_currency", afCurrency);
				AppsFlyerLib.getInstance().trackEvent(appContext, "af_purchase", eventValue);
				Log.i(TAG, "appsflyer数据上报：支付 " + eventValue);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
