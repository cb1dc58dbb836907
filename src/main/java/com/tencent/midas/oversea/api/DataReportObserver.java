/*
 * Handles the reply to a data report request, clearing the reported data on success and caching it
 * locally on error; a stopped request changes nothing.
 */
package com.tencent.midas.oversea.api;

import com.tencent.midas.oversea.comm.APDataReportCache;
import com.tencent.midas.oversea.comm.APDataReportManager;
import com.tencent.midas.oversea.network.http.APBaseHttpAns;
import com.tencent.midas.oversea.network.http.IAPHttpAnsObserver;

final class DataReportObserver implements IAPHttpAnsObserver
{
	public void onStop(APBaseHttpAns httpAns) {

	}

	public void onFinish(APBaseHttpAns httpAns) {
		APDataReportManager.getInstance().clearData();
	    APDataReportManager.getInstance().saveDataId();
		
	}

	public void onError(APBaseHttpAns httpAns) {
		// The manager's current dataReport list is handed to a cache built on the application
		// context, then written out by dataNativeCacheList.
		APDataReportCache mDataReportCache = new APDataReportCache(APMidasPayAPI.singleton().applicationContext);
		mDataReportCache.setDataList(APDataReportManager.getInstance().dataReport);
		mDataReportCache.dataNativeCacheList();
	}
}
