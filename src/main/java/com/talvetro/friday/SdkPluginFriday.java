/*
 * Payment plugin whose pay launches FridayActivity with the parameters as a "payment" extra. It
 * stores the result handler in a static field for that activity to pick up, and initialisation
 * only logs.
 */
package com.talvetro.friday;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.hiiir.friday.platform.HfPlatform;
import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.interfaces.IPay;

import java.util.HashMap;
import java.util.Map;

public class SdkPluginFriday extends Plugin implements IPay {
	private String TAG = this.getClass().getSimpleName();
	private HfPlatform platform;
	/**
	 * Shared with FridayActivity. Each pay call replaces it, so the activity reports to the
	 * handler of the latest call.
	 */
	public static PluginResultHandler paymentCallback;

	@Override
	protected void onInitialize(Context context) {
		Log.i(TAG, "initialize"); 
		Log.i(TAG, "initialize end");
	}

	@Override
	public int getMethodId() {
		return 272;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public void pay(Context context, Map<String, Object> payParams, PluginResultHandler payHandler) {
		Log.i(TAG, "pay");
		if (context == null) {
			payHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, "activity is null"));
		} else {
			Intent intent = new Intent(context, FridayActivity.class);  
			// The cast requires payParams to actually be a HashMap; any other Map type throws
			// ClassCastException here.
			intent.putExtra("payment", (HashMap<String, Object>) payParams);
			// Stored before startActivity, so the field is already set when FridayActivity's
			// onCreate reads it.
			paymentCallback = payHandler;
			context.startActivity(intent);
		}

	}
}
