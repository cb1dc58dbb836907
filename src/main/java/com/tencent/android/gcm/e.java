/*
 * Runnable holding the instance-ID listener service; when run it logs and re-registers for XG push
 * with the service's application context.
 */
package com.tencent.android.gcm;

import android.util.Log;

import com.tencent.android.tpush.XGPushManager;

class e implements Runnable {

	final XGGcmInstanceIDListenerService service;
	
	e(XGGcmInstanceIDListenerService listenerService) {
		this.service = listenerService;
	}
	
	@Override
	public void run() {		
		Log.i("XG_GCM", "GCM onTokenRefresh !!! call xg reigster!!!");
		XGPushManager.registerPush(this.service.getApplicationContext());
	}

}
