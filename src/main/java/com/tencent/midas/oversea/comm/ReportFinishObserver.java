/*
 * Runs when a report upload finishes: it deletes the cached report file if it exists, then has
 * APDataReportManager save the DataID.
 */
package com.tencent.midas.oversea.comm;

import com.tencent.midas.oversea.network.http.IAPHttpReportObserver;

class ReportFinishObserver implements IAPHttpReportObserver
{

	final APDataReportCache cache ;
	
	ReportFinishObserver( APDataReportCache cache )
	{
		this.cache = cache ;
	}
	@Override
	public void onFinish()
	{
		
		if( cache.reportFile != null
				&& cache.reportFile.exists() )
		{
			cache.reportFile.delete() ;
		}
		
		// 用于保存DataID
		APDataReportManager.getInstance().saveDataId() ;
	}

}
