/*
 * Handles a dialog button press: any button dismisses the dialog and then runs the optional error
 * callback, and a null callback just dismisses.
 */
package com.tencent.midas.oversea.comm;

import android.content.DialogInterface;

final class ErrorClickListener implements DialogInterface.OnClickListener
{

	final APUICommonMethod.OnError errorCallback ;
	
	ErrorClickListener( APUICommonMethod.OnError errorCallback )
	{
		this.errorCallback = errorCallback ;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		dialog.dismiss();
		if( errorCallback != null )
		{
			errorCallback.onError() ;
		}
	}
}
