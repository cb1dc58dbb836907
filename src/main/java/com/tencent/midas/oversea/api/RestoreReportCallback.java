/*
 * Logs a restore result, forwards it to the static update callback on APMidasPayAPI when that is
 * set, then calls reportdata in every case.
 */
package com.tencent.midas.oversea.api;

import com.tencent.midas.oversea.comm.APLog;

class RestoreReportCallback implements IAPPayUpdateCallBack
{
	final APMidasPayAPI api;		
	RestoreReportCallback(APMidasPayAPI api){
		this.api = api;
	}
	
	public void onUpdate(int resultCode, String resultMsg) {

		APLog.i(APMidasPayAPI.TAG, "restore ret:" + resultCode);

		if (APMidasPayAPI.mIAPMidasPayUpdateCallBack != null) {
			APMidasPayAPI.mIAPMidasPayUpdateCallBack.onUpdate(resultCode, resultMsg);
		}
		APMidasPayAPI.reportdata();
	}
	
}
