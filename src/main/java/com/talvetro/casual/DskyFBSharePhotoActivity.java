/*
 * Shares a single bitmap through the Facebook ShareDialog and reports the outcome to the handler
 * held by the FaceBookSharePhotoSDK singleton. init runs first to create the dialog and register
 * the callback. onCreate then reads the handler and the image from the singleton's extra info and
 * builds one-photo content. The dialog is shown only if ShareDialog.canShow accepts photo content.
 * The dialog result returns through onActivityResult; success, cancel and error each report OK,
 * CANCEL or ERROR with no payload and then finish the activity. Unlike the other share and invite
 * activities, this one does not toggle app events.
 */
package com.talvetro.casual;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

import java.util.Map;

public class DskyFBSharePhotoActivity extends Activity{
	String logTag = "DskyFBSharePhotoActivity";
	private CallbackManager callbackManager;
	private ShareDialog shareDialog;
	private Bitmap imageBitmap;
	PluginResultHandler pluginResultHandler;
	private Map<String, Object> extraInfo;
	
	public DskyFBSharePhotoActivity() {
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View contentView = new View(this);
		setContentView(contentView);
		// Creates shareDialog and its callback, which SharePhoto needs before it can show
		// anything.
		init();

		pluginResultHandler = FaceBookSharePhotoSDK.getInstance().getHolder();
		extraInfo = FaceBookSharePhotoSDK.getInstance().getExtraInfo();

		// Despite the key name, the value must be a Bitmap object; a String stored here throws
		// ClassCastException.
		imageBitmap =  (Bitmap) extraInfo.get("ImageUrl");

		// When a handler is set, a null image is reported as ERROR with this text as the payload,
		// the share is skipped and the activity closes.
		if(imageBitmap == null || "".equals(imageBitmap)) {
			Log.d(logTag,"mImageUrl is null");
			if (pluginResultHandler != null) {
				pluginResultHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, "mImageUrl is null"));
				finish();
				return;
			}
		}
		SharePhoto(imageBitmap);
	}
	
	private void init(){
		FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        // Each outcome reports to the handler read in onCreate and then closes the activity.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
				Log.d(logTag,"share photo success");
				pluginResultHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.OK));
				finish();
            }

            @Override
            public void onCancel() {
				Log.d(logTag,"Facebook share Cancel");
				pluginResultHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.CANCEL));
				finish();
            }

            @Override
            public void onError(FacebookException error) {
				Log.d(logTag,"Facebook share Error");
				pluginResultHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR));
				finish();
			}
        });
	}

	/**
	 * Wraps the bitmap as the only photo in the content; if canShow rejects photo content, nothing
	 * is shown and no result is sent.
	 */
	private void SharePhoto(Bitmap imageBitmap) {
		SharePhoto photo = new SharePhoto.Builder().setBitmap(imageBitmap).build();

			SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
			if (ShareDialog.canShow(SharePhotoContent.class)) {
				shareDialog.show(content);
			}

	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Log.d(logTag, "onActivityResult");
		// Forwards the share outcome to the callback registered in init.
		callbackManager.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes without reporting a plugin result, then runs the default key handling.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				break;
			default:
				break;
		}

		return super.onKeyDown(keyCode, event);
	}
}
