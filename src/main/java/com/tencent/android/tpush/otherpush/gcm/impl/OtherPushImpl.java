/*
 * Registers and unregisters the device with GCM under a sender id, and exposes the resulting
 * token. The token and sender id are each kept in a static field and also stored encrypted in one
 * shared-preferences file. registerPush clears the saved token, then asks InstanceID for a token
 * using the sender id from getAppid. It subscribes that token to a global topic and only then
 * saves it. getToken and getAppid return the in-memory value when it is non-empty, and otherwise
 * decrypt it from preferences. checkDevice caches the Play services check in a three-state field.
 */
package com.tencent.android.tpush.otherpush.gcm.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.tencent.android.gcm.CountDownTickTimer;
import com.tencent.android.gcm.StringUtil;
import com.tencent.android.tpush.encrypt.Rijndael;

public class OtherPushImpl {

	static String gcmSenderId = "";
	
	private static final String SP_FILE = "xg.otherpush.xml";
	public static final String TPUSH_GCM_APP_ID = "XG_V2_GCM_APP_ID";
	public static final String TPUSH_GCM_TOKEN = "XG_V2_GCM_APP_TOKEN";
	public static String getPushInfo(){

		return "gcm";

	}
	public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
	public static void registerPush(Context context){
		try {
			// Clearing first means a failed fetch or subscribe leaves an empty stored token rather
			// than an earlier one.
			setToken(context, "");
			InstanceID instanceID = InstanceID.getInstance(context);
			// The sender id comes from getAppid, which falls back to the preference file when the
			// static field is empty.
			String gcmToken = instanceID.getToken(getAppid(context), "GCM", null);
			GcmPubSub pubSub = GcmPubSub.getInstance(context);
			// Subscribing happens before setToken, so an exception here means the new token is
			// never saved.
			pubSub.subscribe(gcmToken, "/topics/global", null);
			Log.i("XG_GCM", "GCM Register Token is: " + gcmToken);
			setToken(context, gcmToken);
		} catch (Exception e) {
			Log.e("XG_GCM", "GCM Register error! " + e);
			gcmToken = null;
		}
	}
	public static void unregisterPush(Context context){
		try {
			InstanceID instanceID = InstanceID.getInstance(context);
			instanceID.deleteToken(getAppid(context), "GCM");
			Log.i("XG_GCM", "GCM unregisterPush");
			setToken(context, "");
		} catch (Exception e) {
			Log.e("XG_GCM", "GCM unregister error! " + e);
		}
	}
	
	private static String gcmToken="";
	private static void setToken(Context context, String token){
		// Null is normalised to an empty string so encryption and the later isEmpty checks always
		// receive a string.
		gcmToken = token;
		if (gcmToken==null) {
			gcmToken = "";
		}
	    SharedPreferences sp = getOtherPushSharedPreferences(context);
	    if(sp != null){
	    	SharedPreferences.Editor edit = sp.edit();
		    edit.putString(TPUSH_GCM_TOKEN, Rijndael.encrypt(gcmToken));
		    edit.commit();
	    }
	}
	public static String getToken(Context context){
		// An empty cached token forces a preference read on every call until a non-empty value is
		// loaded into memory.
		if(!StringUtil.isEmpty(gcmToken)){
			return gcmToken;
		}
	    SharedPreferences sp = getOtherPushSharedPreferences(context);
	    if(sp != null){
	    	String token = sp.getString(TPUSH_GCM_TOKEN, null);
	    	if (!StringUtil.isEmpty(token)) {
	    		gcmToken = Rijndael.decrypt(token);
			}
	    }
	   
		return gcmToken;
	}
	/**
	 * Holds -1 until the first check, then 0 when the service is missing and 1 otherwise.
	 */
	private static int isAvailable = -1;
	public static boolean checkDevice(Context context) {
		
		if(isAvailable == -1){
			int errorCode = GoogleApiAvailability.getInstance()
					.isGooglePlayServicesAvailable(context);

			// Only SERVICE_MISSING counts as unsupported; any other result code, including ones
			// for an outdated or disabled service, makes checkDevice return true.
			if (errorCode == ConnectionResult.SERVICE_MISSING) {
				Log.i("XG_GCM", "This device is not supported, No gcm service");
				isAvailable = 0;
			}else{
				isAvailable = 1;
			}
		}
		return isAvailable==1;
	}
	public static void setAppid(final Context context, String appId){
		if (context == null || appId == null) {
			Log.e("XG_GCM", "");
			return;
		}
		// The field is set at once, so getAppid sees the new id before the background write
		// finishes.
		gcmSenderId = appId;
		CountDownTickTimer.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				SharedPreferences sp = getOtherPushSharedPreferences(context);
        		if (sp != null) {
        			SharedPreferences.Editor edit = sp.edit();
        			// gcmSenderId is read when the task runs, so a later setAppid call can change
        			// the value that gets written.
        			edit.putString(TPUSH_GCM_APP_ID, Rijndael.encrypt(gcmSenderId));
        			edit.commit();
				}
				
			}
		});
		
	}
	
	public static String getAppid(Context context){
		if(!StringUtil.isEmpty(gcmSenderId)){
			return gcmSenderId;
		}
		SharedPreferences sp = getOtherPushSharedPreferences(context);
		if (sp != null) {
			String senderId = sp.getString(TPUSH_GCM_APP_ID, null);
			if (!StringUtil.isEmpty(senderId)) {
				gcmSenderId = Rijndael.decrypt(senderId);
			}
		}
		// Reached when neither memory nor preferences hold a sender id; the empty value is still
		// returned.
		if(StringUtil.isEmpty(gcmSenderId)){
			Log.e("XG_GCM", "gcmSenderId为空，未设置？");
		}
		return gcmSenderId;
	}
	
	public static String getAppKey(Context context){
		return "";
	}
	public static void setAppKey(Context context, String appkey){
	}
	
	static SharedPreferences getOtherPushSharedPreferences(Context context) {
		// From API 11 on, MODE_MULTI_PROCESS is used so that writes made in another process are
		// re-read.
		if (Build.VERSION.SDK_INT >= 11) {
			return context.getSharedPreferences(SP_FILE,
					Context.MODE_MULTI_PROCESS);
		}
		return context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
	}
}
