/*
 * Handles a button press by opening the system settings screen from the stored context and then
 * cancelling the dialog.
 */
package com.tencent.midas.oversea.comm;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class SettingsClickListener implements DialogInterface.OnClickListener
{

	final Context context ;
	SettingsClickListener( Context context )
	{
		this.context = context ;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		Intent intent = new Intent(Settings.ACTION_SETTINGS);
		context.startActivity(intent);
		
		// cancel() rather than dismiss() also fires the dialog's cancel listener, if one is set.
		dialog.cancel();
	}
}
