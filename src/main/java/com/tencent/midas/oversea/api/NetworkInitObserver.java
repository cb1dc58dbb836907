/*
 * Handles the reply to the network info request made during init. A finished request records the
 * update time and, if the result code is 0, starts a restore on the stored activity; a stop, an
 * error or a nonzero code calls reportdata instead.
 */
package com.tencent.midas.oversea.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.midas.oversea.comm.APLog;
import com.tencent.midas.oversea.network.http.APBaseHttpAns;
import com.tencent.midas.oversea.network.http.IAPHttpAnsObserver;

class NetworkInitObserver implements IAPHttpAnsObserver
{
	final APMidasPayAPI api;
	final Activity activity;
	NetworkInitObserver(APMidasPayAPI api,Activity activity){
		this.api = api;
		this.activity = activity;
	}
	
	public void onStop(APBaseHttpAns httpAns) {
		APMidasPayAPI.reportdata();
		
	}

	public void onFinish(APBaseHttpAns httpAns) {
		APLog.i("APMidasPayAPI", "initNetworkInfo onFinish");
		Context ct = APMidasPayAPI.singleton().applicationContext;
	
		// With no application context neither the timestamp nor the follow-up step runs, so
		// nothing is reported either.
		if (ct != null) {
			// remember when the network info was last updated
			SharedPreferences sp = ct.getSharedPreferences("TencentUnipay",
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putLong("updateIPPreTime", System.currentTimeMillis());
			// commit writes synchronously, so the time is stored before restore or reporting
			// begins.
			editor.commit();

			if (httpAns.getResultCode() == 0) {
				APLog.i("APMidasPayAPI", "start to chck restore");
				api.restore(activity);
			} else {
				APMidasPayAPI.reportdata();
			}
		}

	}

	public void onError(APBaseHttpAns httpAns) {
		APMidasPayAPI.reportdata();
		
	}
}
