/*
 * Restores one item again when the purchases-updated broadcast arrives, taking the restore context
 * and result callback from the owning series' API.
 */
package com.tencent.midas.oversea.api;

import com.tencent.midas.oversea.data.channel.RestoreItem;
import com.tencent.midas.oversea.utils.IabBroadcastReceiver;

class RestoreBroadcastListener implements IabBroadcastReceiver.IabBroadcastListener {
	final RestoreSeriesCallback owner;
	final RestoreItem item;
	RestoreBroadcastListener(RestoreSeriesCallback owner, RestoreItem item)
	{
		this.owner = owner;
		this.item = item;
	}
	public void  receivedBroadcast() {
		item.restore.restore(owner.api.mRestoreContext, item.channel, owner.api.mRestoreCallBack);
	}
	
}
