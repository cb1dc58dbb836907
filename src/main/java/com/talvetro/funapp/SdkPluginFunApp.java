/*
 * Payment plugin built on TWMGameCash. Each pay first resends any order ids still in
 * SharedPreferences to the server, records the new order id there, and starts the TWMGameCash
 * payment with a PaymentCallback. The callback and its listeners remove the id once the outcome is
 * settled and report through payLedouSdkSuccess, Error or Cancel. The stored list is one string
 * under key ORDER, with ids joined by "&". onInitialize must run before pay, because it opens the
 * preferences and installs the TWMGameCash instance that pay uses.
 */
package com.talvetro.funapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.s1.data.product.ProductMapper;
import com.s1.lib.config.SkynetConfig;
import com.s1.lib.internal.ServerRequest;
import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.interfaces.IPay;
import com.twm.pt.gamecashflow.TWMGameCash;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class SdkPluginFunApp extends Plugin implements IPay {
	final String logTag = getClass().getSimpleName();
	SharedPreferences orderPrefs = null;
	private String orderKey = "ORDER";
	/**
	 * Set from the price parameter in pay, overwritten with the paid amount on success, and sent
	 * as revenue by both tracking calls.
	 */
	String paidPrice;
	private String currency, contentId, orderId;
	
	@Override
	public int getMethodId() {
		return 258;
	}
	
	@Override
	public boolean isEnabled() {
		return true;
	}

	/**
	 * equals and hashCode depend only on the class and getMethodId, so any two instances of this
	 * class are equal and share hash 258.
	 */
	@Override
	public int hashCode() {
		return getMethodId();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SdkPluginFunApp other = (SdkPluginFunApp) obj;

		if (this.getMethodId() != other.getMethodId())
			return false;
		return true;
	}
	
	@Override
	public void onInitialize(Context context) {
		if (SkynetConfig.DEBUG_VERSION) {
			StringBuilder sb = new StringBuilder();
			sb.append("init--调用初始化");
			Log.d(logTag, sb.toString());
		}

		// Opened at most once; pay and the order helpers need it non-null.
		if (orderPrefs == null)
			orderPrefs = context.getSharedPreferences("ORDERLIST", 0);

		TWMGameCash.setGameCash(new TWMGameCash(context));
		TWMGameCash.getGameCash().setStaging(false);
		Log.d(logTag, "funapp 初始化完成");
	}

	@Override
	public void pay(Context context, Map<String, Object> payParams, PluginResultHandler payHandler) {
		 if (context == null)
			payHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, "activity is null"));
		else {
			
			currency = (String) payParams.get("currency");
			
			contentId = (String) payParams.get("poductId");
			// String concatenation turns a Float 0.99f into "0.99", and a missing price into
			// "null".
			paidPrice = payParams.get("price") + "";
			orderId = (String) payParams.get("orderId");

			Log.d(logTag, paidPrice);
			String extra = (String) payParams.get("orderId");
			String poductId = (String) payParams.get("poductId");
			// This local shadows the field. The mapped id goes to TWMGameCash, while the field
			// keeps the raw poductId for tracking.
			String contentId = new ProductMapper().getContentId(context, poductId);

			//檢查是否有訂單未完成
			replacementOrder(payHandler);
			// replacementOrder has already read the list, so the new id is not part of this pay's
			// resend. It stays stored until a callback deletes it.
			addOrder((String) payParams.get("orderId"));// 訂單登陸
			if (SkynetConfig.DEBUG_VERSION) {
				StringBuilder sb = new StringBuilder();
				sb.append("poductId:");
				sb.append(poductId);
				sb.append("----contentId:");
				sb.append(contentId);
				Log.d(logTag, sb.toString());
			}
			// 用FUNAPP付費
			TWMGameCash.getGameCash().pay((Activity) context, contentId, extra, new PaymentCallback(this, extra, payHandler, payParams));
		}
	}

	/**
	 * Tracking runs only when a handler is present, and only after OK has been delivered.
	 */
	public void payLedouSdkSuccess(PluginResultHandler payHandler) {
		if (payHandler != null) {
			payHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.OK));
			appsFlyerSetExtraBundle();
			FacebookAppEvent() ;
		}
	}
	
	/**
	 * Loads a class by name and calls its setExtraBundle(Bundle) on a fresh instance. Any failure,
	 * including an absent class, is caught and printed, so the payment result is unaffected.
	 */
	private void appsFlyerSetExtraBundle(){
		try {
			Class<?> adSubclass = Class.forName("com.talvetro.appsflyer.SdkPluginAppsFlyer");
			Method methodObj = adSubclass.getMethod("setExtraBundle", new Class[] {Bundle.class });
			Bundle extraBundle = new Bundle();
			extraBundle.putString("af_type", "pay");
			extraBundle.putString("af_revenue", paidPrice);
			extraBundle.putString("af_content_id", contentId);
			extraBundle.putString("af_currency", currency);
			methodObj.invoke(adSubclass.newInstance(), new Object[]{extraBundle});  
		} catch (Exception e) {  
			e.printStackTrace();
		}  
	}
	
	/**
	 * Same reflective pattern as appsFlyerSetExtraBundle, with the order id added to the bundle.
	 */
	private void FacebookAppEvent(){
		try {
			Class<?> adSubclass = Class.forName("com.talvetro.casual.FaceBookAppEventSDK");
			Method methodObj = adSubclass.getMethod("FacebookAppEvent", new Class[] {Bundle.class });
			Bundle extraBundle = new Bundle();
			extraBundle.putString("af_type", "pay");
			extraBundle.putString("af_revenue", paidPrice);
			extraBundle.putString("af_content_id", contentId);
			extraBundle.putString("af_currency", currency);
			extraBundle.putString("af_order_id", orderId);
			methodObj.invoke(adSubclass.newInstance(), new Object[]{extraBundle});  
		} catch (Exception e) {  
			e.printStackTrace();
		}  
	}

	public void payLedouSdkError(PluginResultHandler payHandler) {
		if (payHandler != null) {
			payHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR));
		}
	}

	public void payLedouSdkCancel(PluginResultHandler payHandler) {
		if (payHandler != null) {
			payHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.CANCEL));
		}
	}

	// 訂單新增和刪除
	private void addOrder(String order) {// 訂單登陸
		// The first id is stored alone; later ids are appended after "&" unless the stored string
		// already contains them.
		SharedPreferences.Editor mEditor = orderPrefs.edit();
		String orderS = orderPrefs.getString(orderKey, null);
		Log.d(logTag, "addOrder:" + orderS);
		if (orderS == null) {
			mEditor.putString(orderKey, order);
			mEditor.commit();
		} else {
			if (!(orderS.contains(order))) {
				String newOrder = orderS + "&" + order;
				mEditor.putString(orderKey, newOrder);
				mEditor.commit();
			}
		}
	}

	final void deleteOrder(String order) {// 訂單刪除
		SharedPreferences.Editor mEditor = orderPrefs.edit();
		String orderS = orderPrefs.getString(orderKey, null);
		Log.d(logTag, "deleteOrder:" + orderS);
		if (orderS != null) {
			if ((orderS.contains(order))) {
				// Wrapping the list in "&" lets one replace handle first, middle and last ids
				// alike. For example, removing B from "A&B&C" gives "&A&C&" and then "A&C".
				// Removing the only id leaves "&" of length 1, so the key is removed.
				String rest = ("&" + orderS + "&").replace("&" + order + "&", "&");
				if (rest.length() > 1)
					mEditor.putString(orderKey, rest.substring(1, rest.length() - 1));
				else
					mEditor.remove(orderKey);
				mEditor.commit();
			}
		}
	}

	/**
	 * Same lazy open of the preferences as in onInitialize.
	 */
	private void initShare(Context context) {

		if (orderPrefs == null)
			orderPrefs = context.getSharedPreferences("ORDERLIST", 0);
	}

	private void replacementOrder(PluginResultHandler mPayHandler) {
		String orderS = orderPrefs.getString(orderKey, null);
		if (SkynetConfig.DEBUG_VERSION) {
			StringBuilder sb = new StringBuilder();
			sb.append("replacementOrder:");
			sb.append(orderS);
			Log.d(logTag, sb.toString());
		}

		// The whole list travels as one extraInfo value. The listener gets the same string, so it
		// deletes exactly the ids that were sent.
		if (orderS != null) {
			Map params = new HashMap();
			params.put("extraInfo", orderS);
			ServerRequest.request("post", "tiantianzuan_exception", params, 4353, null, new ReplacementOrderListener(this, orderS));
		}
	}

}
