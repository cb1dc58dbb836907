/*
 * Handles a button press in a fixed order: open the system settings screen, dismiss the dialog,
 * then run the optional error callback.
 */
package com.tencent.midas.oversea.comm;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class SettingsErrorClickListener implements DialogInterface.OnClickListener
{

	final Activity activity ;
	final APUICommonMethod.OnError errorCallback ;
	SettingsErrorClickListener( Activity activity ,
			APUICommonMethod.OnError errorCallback )
	{
		this.activity = activity ;
		this.errorCallback = errorCallback ;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		Intent intent = new Intent(Settings.ACTION_SETTINGS);
		activity.startActivity(intent);
		
		// Unlike cancel(), dismiss() fires no cancel listener, so the error callback is the only
		// follow-up.
		dialog.dismiss();
		
		if( errorCallback != null )
		{
			errorCallback.onError() ;
		}
	}
}
