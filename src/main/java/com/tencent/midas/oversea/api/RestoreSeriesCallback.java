/*
 * Drives restores through the API's list one item at a time: each result is forwarded, the shared
 * index advances, and the next item's restore starts. After the last item it clears isRestoring
 * and, for promo-code channels, listens for purchase updates.
 */
package com.tencent.midas.oversea.api;

import android.content.IntentFilter;

import com.tencent.midas.oversea.business.payhub.APPayHub;
import com.tencent.midas.oversea.comm.APLog;
import com.tencent.midas.oversea.data.channel.RestoreItem;
import com.tencent.midas.oversea.utils.IabBroadcastReceiver;

class RestoreSeriesCallback implements IAPPayUpdateCallBack
{
	final APMidasPayAPI api;
	RestoreSeriesCallback(APMidasPayAPI api)
	{
		this.api = api;
	}
	
	public void onUpdate(int resultCode, String resultMsg) {
		APLog.i(APMidasPayAPI.TAG, "reProvide: retCode = " + resultCode + " info = " + resultMsg);
		if(api.mRestoreCallBack != null){
			api.mRestoreCallBack.onUpdate(resultCode, resultMsg);
		}
		// The index counts finished items; with three items, reaching 1 and 2 starts those items,
		// reaching 3 ends the run, and higher values do nothing.
		api.mCurIndex ++;
		if(api.mRestores != null){
			APLog.i(APMidasPayAPI.TAG, "mCurIndex = " + api.mCurIndex +" mRestores size = " + api.mRestores.size());
			if(api.mCurIndex < api.mRestores.size()){
				api.seriesRestore(api.mRestores.get(api.mCurIndex).channel, api.mRestores.get(api.mCurIndex).restore);
			}else if(api.mCurIndex == api.mRestores.size()){// all channels have been restored
				api.isRestoring = false;
				APLog.i(APMidasPayAPI.TAG, "restore end.");
				for(RestoreItem res : api.mRestores){
					if(APPayHub.mPromoCodeChannel.contains(res.channel)){
						// Each matching item gets a new receiver, stored in the shared static
						// field before it is registered.
						APMidasPayAPI.mIabBroadcastReceiver = new IabBroadcastReceiver(new RestoreBroadcastListener(this,res));
				        APLog.i(APMidasPayAPI.TAG, "iap registerReceiver");
				        final IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
				        api.applicationContext.registerReceiver(APMidasPayAPI.mIabBroadcastReceiver, filter);
					}
				}
				
			}
		}
		
		
	}

}
