/*
 * Wraps an optional cancel listener so that cancelling a progress dialog first cancels the pending
 * network request, then passes the cancel event on.
 */
package com.tencent.midas.oversea.comm;

import android.content.DialogInterface;

import com.tencent.midas.oversea.network.http.APNetworkManager;

final class CancelRequestListener implements DialogInterface.OnCancelListener
{

	final DialogInterface.OnCancelListener listener ;
	
	CancelRequestListener( DialogInterface.OnCancelListener listener )
	{
		this.listener = listener ;
	}
	@Override
	public void onCancel(DialogInterface dialog)
	{
		APLog.d("APUICommonMethod", "ProgressDialog onCancel");
		// Runs before the wrapped listener, so the request is already cancelled when that listener
		// is notified.
		APNetworkManager.getInstance().cancelPreRequest() ;
		
		if( listener != null )
		{
			listener.onCancel(dialog) ;
		}
	}
}
