package com.talvetro.plugin.line;

import android.graphics.Bitmap;
import android.os.Message;

/**
 * Downloads, saves what it got, then posts the path with what=2, matching MSG_SHARE_PICTURE, even
 * when the path is null (nothing downloaded or saved).
 */
final class ImageDownloadTask implements Runnable {
	final LineShareSDK shareSdk;
	ImageDownloadTask(LineShareSDK lineSdk){
		shareSdk = lineSdk;
	}
	@Override
	public final void run() {
		// imageUrl is read at run time, so a later share call can change it first.
		String path = shareSdk.imageUrl;
		Bitmap bitmap = shareSdk.getImageBitmap(path);
		String pictruePath = bitmap == null ? null : shareSdk.savePictrue(bitmap);
		Message msg = Message.obtain();
		// share the saved picture
		msg.what = 2;
		msg.obj = pictruePath;
		shareSdk.messageHandler.sendMessage(msg);
	}
}
