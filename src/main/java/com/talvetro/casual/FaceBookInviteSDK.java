/*
 * Opens the Facebook invite screen and keeps the caller's input for whatever runs after the
 * launch. invite stores the extra-info map on the instance and the result handler in a static
 * field, then starts DskyFBInviteActivity; getExtraInfo and getPluginResultHandler return those
 * values. Each call replaces the values stored by the previous one.
 */
package com.talvetro.casual;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.interfaces.IInvite;

import java.util.Map;

public class FaceBookInviteSDK extends Plugin implements IInvite {

	private static FaceBookInviteSDK instance;
	private static String logTag = "FaceBookInviteSDK";
	private Map<String, Object> extraInfo;
	private static PluginResultHandler pluginResultHandler;

	/**
	 * Lazily creates one shared instance on first call and returns it afterwards.
	 */
	public static FaceBookInviteSDK getInstance() {
		if (instance == null) {
			synchronized (new Byte[] {}) {
				if (instance == null) {
					instance = new FaceBookInviteSDK();
				}
			}
		}
		return instance;
	}

	/**
	 * The handler is static, so this returns the one from the latest invite call on any instance.
	 */
	public PluginResultHandler getPluginResultHandler() {
		return pluginResultHandler;
	}

	public Map<String, Object> getExtraInfo() {
		return extraInfo;
	}

	@Override
	protected void onInitialize(Context context) {
		Log.d(logTag, "onInitialize");
	}

	@Override
	public void invite(Context con, Map<String, Object> extraInfo,
			PluginResultHandler cb) {
		Log.d(logTag, "invite");
		// Both values are stored before the activity is started, so they are in place when the new
		// screen opens.
		this.extraInfo = extraInfo;
		pluginResultHandler = cb;
		// No new-task flag is set, so con is expected to be an Activity context.
		Intent i = new Intent(con, DskyFBInviteActivity.class);
		con.startActivity(i);
	}

	@Override
	public boolean isEnabled() {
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

}
