/*
 * Wraps a restore result callback: logs the code, passes the result on when a wrapped callback was
 * given, then calls reportdata whether or not one was.
 */
package com.tencent.midas.oversea.api;

import com.tencent.midas.oversea.comm.APLog;

class ReportingUpdateCallback implements IAPPayUpdateCallBack
{
	final APMidasPayAPI api;
	final IAPPayUpdateCallBack callback;
	ReportingUpdateCallback(APMidasPayAPI api, IAPPayUpdateCallBack callback)
	{
		this.api = api;
		this.callback = callback;
	}
	
	public void onUpdate(int resultCode, String resultMsg) {

		APLog.i(APMidasPayAPI.TAG, "restore ret:" + resultCode);

			if (callback != null) {
				callback.onUpdate(resultCode, resultMsg);
			}
			APMidasPayAPI.reportdata();
	
	}
}
