/*
 * Main-looper Handler that turns what-codes from LineShareSDK into UI actions. Code 0 shows a
 * network toast, 1 shows an SD card toast, and 2 passes the saved picture path to sharePictrue;
 * other codes are ignored. Background code can therefore show toasts and start activities safely.
 */
package com.talvetro.plugin.line;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

final class LineShareHandler extends Handler {

	final LineShareSDK shareSdk;

	LineShareHandler(LineShareSDK lineShareSdk, Looper looper) {
		super(looper);
		shareSdk = lineShareSdk;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 0: // network error
			Toast.makeText(shareSdk.context, "网络异常，请检查", Toast.LENGTH_SHORT)
					.show();
			break;
		case 1: // no SD card
			Toast.makeText(shareSdk.context, "没有SD卡", Toast.LENGTH_SHORT).show();
			break;
		case 2: // share the saved picture
			String path = (String) msg.obj;
			Log.d(shareSdk.logTag, String.valueOf(path));
			shareSdk.sharePictrue(path);
			break;
		}
	}

}
