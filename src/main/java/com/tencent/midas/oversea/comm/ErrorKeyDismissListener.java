/*
 * Handles keys on an error dialog: every key event it receives dismisses the dialog and then runs
 * the optional error callback.
 */
package com.tencent.midas.oversea.comm;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ErrorKeyDismissListener implements DialogInterface.OnKeyListener
{

	final APUICommonMethod.OnError errorCallback ;
	ErrorKeyDismissListener( APUICommonMethod.OnError errorCallback )
	{
		this.errorCallback = errorCallback ;
	}
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
	{
		dialog.dismiss();
		if( errorCallback != null )
		{
			errorCallback.onError() ;
		}
		
		// Returning false leaves the event unconsumed, so the dialog's normal key handling still
		// runs.
		return false;
	}
}
