/*
 * Static facade that forwards game lifecycle, login, logout, register and custom events to
 * DsStateV2API. Each public static call first asks isEnable whether that class can be loaded, so a
 * missing library turns the call into a no-op. initDlogSdk initialises the API and starts a
 * DlogHeartbeat on a new thread, keeping it in a static field so onExit can stop it. onPlayerLogin
 * and onPlayerLogout read the user, open and game ids from SkynetCache and delegate to PlayerLogin
 * or PlayerLogout only when the user id is non-empty.
 */
package com.talvetro.plugin.dlog;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dsstate.v2.DsStateV2API;
import com.dsstate.v2.vo.CustomEventVo;
import com.dsstate.v2.vo.RequestVo;
import com.s1.lib.config.SkynetConfig;
import com.s1.lib.internal.SkynetCache;
import com.s1.lib.plugin.Plugin;

public class DlogPlugin extends Plugin {
	
	private static final String logTag = DlogPlugin.class.getSimpleName();
	
	/**
	 * Null until initDlogSdk runs. onExit reads it and skips stopping while it is still null.
	 */
	private static DlogHeartbeat heartbeat;
	
	public static void initDlogSdk(Context context, String gameName,
			String gameKey, String channelID, String skey, String sdkVer) {
		if (isEnable()) {
			if (SkynetConfig.DEBUG_VERSION) {
				Log.d(logTag, "init");
			}
			// A null or empty version falls back to "4.0".
			if (TextUtils.isEmpty(sdkVer)) {
				sdkVer = "4.0";
			}
			try {
				DsStateV2API.initApi(context, gameName, gameKey, channelID,
						skey, sdkVer);
				Log.d(logTag, "dlog init success");
			} catch (Exception e) {
				if (SkynetConfig.DEBUG_VERSION) {
					Log.e(logTag, "dlog init failed!");
				}
				e.printStackTrace();
			}
			// The heartbeat still starts when initApi throws, because the catch above only logs.
			heartbeat = new DlogHeartbeat(context);
			new Thread(heartbeat).start();
		}
	}
	
	public static void onResume(Context context){
		if(isEnable()){
			DsStateV2API.onResume(context);
		}
	}
	
	public static void onPause(Context context){
		if(isEnable()){
			DsStateV2API.onPause(context);
		}
	}
	public static void onPlayerLogin(Context context){
		if(isEnable()){
			try{
				// Cache values are cast to String. A non-String value throws ClassCastException,
				// which the Throwable catch below swallows, so no error escapes to the caller.
				String uid = (String) SkynetCache.get().get("userid");
				String openId = (String) SkynetCache.get().get("openid");
				String gameId = (String) SkynetCache.get().get("gameid");
				if(!TextUtils.isEmpty(uid)){
					PlayerLogin(uid, openId, gameId);
				}else{
					if (SkynetConfig.DEBUG_VERSION) {
						Log.d("SkynetDlog", "onPlayerLogin user id is null!");
					}
				}
			} catch (Throwable e) {
				if (SkynetConfig.DEBUG_VERSION) {
					Log.e("SkynetDlog", "onPlayerLogin error:" + e.getMessage());
				}
			}
		}
	}
	public static void onPlayerLogout(Context context){
		if(isEnable()){
			try{
				String uid = (String) SkynetCache.get().get("userid");
				String openId = (String) SkynetCache.get().get("openid");
				String gameId = (String) SkynetCache.get().get("gameid");
				if(!TextUtils.isEmpty(uid)){
					PlayerLogout(uid, openId, gameId);
				}else{
					if (SkynetConfig.DEBUG_VERSION) {
						Log.d("SkynetDlog", "user id is null!");
					}
				}
			} catch (Throwable e) {
				if (SkynetConfig.DEBUG_VERSION) {
					Log.e("SkynetDlog", "onPlayerLogout error " + e.getMessage());
				}
			}
		}
	}
	public static void onExit(){
		if(isEnable()){
			if (heartbeat != null) {
				heartbeat.stop();
			}
		}
	}
	
	/**
	 * Loads the class without initialising it (second argument false). Any Throwable, such as
	 * ClassNotFoundException or NoClassDefFoundError, counts as disabled. The lookup runs again on
	 * every call because nothing is cached.
	 */
	private static boolean isEnable(){
		try {
			Class.forName("com.dsstate.v2.DsStateV2API", false,
					DlogPlugin.class.getClassLoader());
			return true;
		} catch (Throwable e) {
			if (SkynetConfig.DEBUG_VERSION) {
				Log.e(logTag, "dlog jar is no found!");
			}
		}
		return false;
	}

	@Override
	protected void onInitialize(Context appContext) {

	}
	/**
	 * Unlike onPlayerLogin, this method does not check uid for emptiness before building the
	 * request.
	 */
	public static void PlayerLogin(String uid,String openId,String gameId){
		if(isEnable()){
			RequestVo req = new RequestVo();
			req.setvUsersid(uid);
			req.setvOpenId(openId);
			req.setvGameId(gameId);
			DsStateV2API.PlayerLogin(req);
		}
	}
	
	public static void PlayerLogout(String uid,String openId,String gameId){
		if(isEnable()){
			RequestVo req = new RequestVo();
			req.setvUsersid(uid);
			req.setvOpenId(openId);
			req.setvGameId(gameId);
			DsStateV2API.PlayerLogout(req);
		}
	}
	
	public static void PlayerRegister(String uid,String openId,String gameId){
		if(isEnable()){
			RequestVo req = new RequestVo();
			req.setvUsersid(uid);
			req.setvOpenId(openId);
			req.setvGameId(gameId);
			DsStateV2API.PlayerRegister(req);
		}
	}
	
	public static void CustomEvent(String eventID,String eventParam, String eventParamValue){
		if(isEnable()){
			if (SkynetConfig.DEBUG_VERSION) {
				Log.d("SkynetDlog", "CustomEvent inside eventID:"+eventID+" param:"+eventParam+" value:"+eventParamValue);
			}
			CustomEventVo cust = new CustomEventVo();
			cust.setEventId(eventID);
			cust.setEventParam(eventParam);
			cust.setEventParamValue(eventParamValue);
			// The parameter value is sent twice, once as the param value and once as ExtStr1.
			cust.setExtStr1(eventParamValue);
			
			DsStateV2API.CustomEventFlow(cust);
		}
	}
	
}
