/*
 * Handles a button press by closing the message dialog of the stored activity through
 * APUICommonMethod.dissMessageDialog.
 */
package com.tencent.midas.oversea.comm;

import android.app.Activity;
import android.content.DialogInterface;

final class MessageDialogClickListener implements DialogInterface.OnClickListener
{

	final Activity activity ;
	MessageDialogClickListener( Activity activity )
	{
		this.activity = activity ;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		// The activity must be an APBaseActivity, or this cast throws ClassCastException.
		APUICommonMethod.dissMessageDialog((APBaseActivity) activity) ;
	}
}
