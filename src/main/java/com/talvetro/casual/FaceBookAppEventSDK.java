/*
 * Reports game events to the Facebook app-events logger as a plugin of the s1 plugin framework.
 * onAppInit must run before any logging method, because it creates the shared static logger that
 * they all use; calling one earlier dereferences a null logger and throws. FacebookAppEvent is the
 * entry point for event bundles: it reads "af_type" and routes "registration", "pay",
 * "achievedlevel", "unlockedachievement" and "joingroup" to the matching log method, and quietly
 * drops any other type. Each log method renames the incoming af_ or game keys to fb_ parameter
 * names before sending.
 */
package com.talvetro.casual;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.s1.lib.config.SkynetConfig;
import com.s1.lib.internal.SkynetCache;
import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.interfaces.OnAppInitListener;

import java.math.BigDecimal;
import java.util.Currency;

public class FaceBookAppEventSDK extends Plugin implements OnAppInitListener {

	/**
	 * Static, so the activity from the latest onAppInit is shared by all instances and is used for
	 * activation and resource lookup.
	 */
	private static Context mActivity;
	private String logTag = this.getClass().getSimpleName();
	private static AppEventsLogger logger;
	private String eventType;
	private Boolean isFBAdv;

	@Override
	public void onAppInit(Activity act) {

		Log.d(logTag, " onAppInit ");
		// Gives true only when the cached "isFBAdv" value is Boolean.TRUE; a missing key or any
		// other value gives false, so the unboxing in the next if never meets null.
		isFBAdv = Boolean.TRUE.equals(SkynetCache.get().get("isFBAdv"));
		mActivity = act;
		FacebookSdk.sdkInitialize(getApplicationContext());
		// The app id comes from the string resource "facebook_cpi"; if that resource is absent
		// getIdentifier returns 0 and getString throws Resources.NotFoundException.
		if (isFBAdv) {
			AppEventsLogger.activateApp(mActivity,
					mActivity.getString(mActivity.getResources().getIdentifier(
							"facebook_cpi", "string", mActivity.getPackageName())));
		}

		logger = AppEventsLogger.newLogger(mActivity);

		// Both branches add APP_EVENTS logging; only the debug switch differs between debug and
		// release builds.
		if (SkynetConfig.DEBUG_VERSION) {
			FacebookSdk.setIsDebugEnabled(true);
			FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
		} else {
			FacebookSdk.setIsDebugEnabled(false);
			FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
		}
	}

	@Override
	protected void onInitialize(Context context) {
		Log.d(logTag, " onInitialize");
		FacebookSdk.sdkInitialize(context);
	}

	@Override
	public boolean isEnabled() {
		// Class.forName with initialize=false only tests that the Facebook class can be loaded, so
		// the plugin reports itself disabled when the library is not packaged.
		boolean isFaceBookSDKPresent = false;
		try {
			Class.forName("com.facebook.FacebookSdk", false, getClass()
					.getClassLoader());
			isFaceBookSDKPresent = true;

		} catch (ClassNotFoundException e) {
			isFaceBookSDKPresent = false;
		}
		return isFaceBookSDKPresent;
	}

	/********************** facebook 内置事件 **********************************/

	/**
	 * 内置事件传递方法
	 * */
	public void FacebookAppEvent(Bundle b) {
		Log.d(logTag, "FacebookAppEvent " + b);
		// A null or empty bundle sends nothing, and the problem is logged only in debug builds.
		if (b != null && !b.isEmpty()) {

			eventType = b.getString("af_type");
			if (TextUtils.isEmpty(eventType)) {
				Log.d(logTag, "FacebookAppEvent evnettype is null");
			} else {

				// Registration goes out as a parameterless custom event named "Completed
				// Registration", not through logCompletedRegistrationEvent.
				if (eventType.equals("registration")) {
					logCustomEvent("Completed Registration");
					Log.d(logTag, "FacebookAppEvent  registration has report");

				} else if (eventType.equals("pay")) {
					logPurchasedEvent(b);
					Log.d(logTag, "FacebookAppEvent Purchased  has report");

				} else if (eventType.equals("achievedlevel")) {
					logAchievedLevel(b);
					Log.d(logTag, "FacebookAppEvent logAchievedLevel has report");

				} else if (eventType.equals("unlockedachievement")) {
					logUnlockedAchievement(b);
					Log.d(logTag,
							"FacebookAppEvent logunlockedachievement has report");

				} else if (eventType.equals("joingroup")) {
					logJoinGroup(b);
					Log.d(logTag, "FacebookAppEvent logjoingroup has report");

				}
			}
		} else {
			if (SkynetConfig.DEBUG_VERSION) {
				Log.d(logTag, "FacebookAppEvent bundle is null,please check it");
			}
		}

	}

	/************************ 1. 资料完整度前端事件上报 *************************/

	/**
	 * 注册完整事件
	 * 
	 * @param registrationMethod
	 *            注册方式
	 * */
	public void logCompletedRegistrationEvent(String registrationMethod) {
		Bundle parameters = new Bundle();
		parameters.putString("fb_registration_method",
				registrationMethod);
		// The method string is sent unchanged under fb_registration_method with the standard
		// registration event name.
		logger.logEvent("fb_mobile_complete_registration", parameters);
	}

	/************************ 2. 充值事件前端上报 ********************************/

	/**
	 * 付费事件
	 * */
	public void logPurchasedEvent(int num_items, String content_type, String content_id,
			String currency, double purchaseAmount) {
		Bundle parameters = new Bundle();
		parameters.putInt("fb_num_items", num_items);
		parameters.putString("fb_content_type", content_type);
		parameters.putString("fb_content_id", content_id);
		parameters.putString("fb_currency", currency);
		Log.d(logTag, "FacebookAppEvent " + parameters.toString());
		// Currency.getInstance throws for a null or non-ISO 4217 code; for amount 4.99 and "USD"
		// the purchase is logged as BigDecimal 4.99 in US dollars.
		logger.logPurchase(BigDecimal.valueOf(purchaseAmount), Currency.getInstance(currency),
				parameters);
	}

	public void logPurchasedEvent(Bundle b) {
		String revenue = b.getString("af_revenue");
		String content_id = b.getString("af_content_id");
		String currency = b.getString("af_currency");
		String order_id = b.getString("af_order_id");
		// All four keys are required; if any one is null or empty, no purchase is logged.
		if (TextUtils.isEmpty(revenue) || TextUtils.isEmpty(content_id)
				|| TextUtils.isEmpty(currency) || TextUtils.isEmpty(order_id)) {
			if (SkynetConfig.DEBUG_VERSION) {
				Log.d(logTag, "支付参数为空");
			}

		} else {
			Bundle parameters = new Bundle();
			// The item count is fixed at 1, af_content_id fills fb_content_type and af_order_id
			// fills fb_content_id; for example af_order_id "A17" becomes fb_content_id "A17".
			parameters.putInt("fb_num_items", 1);
			parameters.putString("fb_content_type", content_id);
			parameters.putString("fb_content_id", order_id);
			parameters.putString("fb_currency", currency);
			Log.d(logTag, "FacebookAppEvent " + parameters.toString());
			// Revenue arrives as text, so a non-numeric value such as "abc" throws
			// NumberFormatException; "4.99" parses to 4.99 and BigDecimal.valueOf keeps it as
			// 4.99.
			logger.logPurchase(BigDecimal.valueOf(Double.valueOf(revenue)),
					Currency.getInstance(currency), parameters);

		}
	}

	/************************** 3. 等级成就前端事件上报 ****************************/

	/**
	 * 已经实现当前等级的事件和成就 等级
	 * */
	public void logAchievedLevel(Bundle b) {
		String roleLevel = b.getString("roleLevel");
		// An empty or missing roleLevel sends nothing; otherwise the text goes out as fb_level
		// unchanged.
		if (TextUtils.isEmpty(roleLevel)) {

		} else {
			Bundle parameters = new Bundle();
			parameters.putString("fb_level", roleLevel);
			logger.logEvent("fb_mobile_level_achieved", parameters);
		}
	}

	/**
	 * 已解锁成就事件
	 * */
	public void logUnlockedAchievement(Bundle b) {
		String AchievementDescription = b.getString("AchievementDescription");
		// The event is skipped when the description is null or empty.
		if (TextUtils.isEmpty(AchievementDescription)) {

		} else {

			Bundle parameters = new Bundle();
			parameters.putString("fb_description",
					AchievementDescription);
			logger.logEvent("fb_mobile_achievement_unlocked", parameters);
		}

	}

	/************************** 4. 工会事件前端上报 *************************************/

	/**
	 * 加入工会
	 * */
	public void logJoinGroup(Bundle b) {
		String groupName = b.getString("GroupName");
		if (TextUtils.isEmpty(groupName)) {

		} else {
			Bundle parameters = new Bundle();
			parameters.putString("GroupName", groupName);
			// JoinGroup is a custom event name, and its GroupName parameter reuses the incoming
			// key name.
			logger.logEvent("JoinGroup", parameters);
		}
	}

	/***************************** 5. 自定义事件前端上报 ****************************************/
	/**
	 * 自定义事件
	 * */
	public void logCustomEvent(String CustomEventStr) {
		// Logs the event name alone, with no parameters or value.
		logger.logEvent(CustomEventStr);
	}

}
