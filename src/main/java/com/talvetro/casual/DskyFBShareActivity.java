/*
 * Shares a link through the Facebook ShareDialog and reports the outcome to the handler held by
 * the FaceBookShareSDK singleton. init runs first to create the dialog and register the callback.
 * onCreate then reads the handler and four strings (title, description, content URL and image URL)
 * from the singleton's extra info. It shows the dialog only when ShareDialog.canShow accepts link
 * content. The dialog result returns through onActivityResult to callbackManager; success, cancel
 * and error report OK, CANCEL or ERROR with no payload, and each finishes the activity. App events
 * are toggled in onResume and onPause when "isFBAdv" is cached as true.
 */
package com.talvetro.casual;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.s1.lib.internal.SkynetCache;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

import java.util.Map;

public class DskyFBShareActivity extends Activity {
    String logTag = "DskyFBShareActivity";
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    PluginResultHandler pluginResultHandler;
    /**
     * Holds "ContentTitle", "ContentDescription", "ContentUrl" and "ImageUrl", each cast to String
     * in onCreate.
     */
    private Map<String, Object> extraInfo;
    private String contentTitle;
    private String contentDescription;
    private String contentUrl;
    private String imageUrl;
    private Boolean fbAdvEnabled;

    public DskyFBShareActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = new View(this);
        setContentView(contentView);
        // Creates shareDialog and its callback before the dialog is shown below.
        init();
        Log.d(logTag,"share start");
        fbAdvEnabled = Boolean.TRUE.equals(SkynetCache.get().get("isFBAdv"));
        pluginResultHandler = FaceBookShareSDK.getInstance().getHolder();
        extraInfo = FaceBookShareSDK.getInstance().getExtraInfo();

        contentTitle = (String) extraInfo.get("ContentTitle");
        contentDescription = (String) extraInfo.get("ContentDescription");
        contentUrl = (String) extraInfo.get("ContentUrl");
        imageUrl = (String) extraInfo.get("ImageUrl");

        // When link sharing cannot be shown, nothing is displayed and no result is sent until Back
        // closes the activity.
        if(ShareDialog.canShow(ShareLinkContent.class)){
            // Both URL keys must be present: Uri.parse rejects null with a NullPointerException.
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentTitle(contentTitle)
                    .setContentDescription(contentDescription)
                    .setContentUrl(Uri.parse(contentUrl))
                    .setImageUrl(Uri.parse(imageUrl))
                    .build();
            shareDialog.show(content);
        }
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d(logTag, "onActivityResult");
        // Forwarding is what delivers the share outcome to the callback registered in init.
        this.callbackManager.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes without reporting a plugin result, then calls the default handler.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void init(){
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        // The Sharer.Result value is not read; success is reported as a bare OK.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d(logTag,"Facebook share Success");
                if (pluginResultHandler != null) {
                    pluginResultHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.OK));
                }
                finish();
            }

            @Override
            public void onCancel() {
                Log.d(logTag,"Facebook share Cancel");
                if (pluginResultHandler != null) {
                    pluginResultHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.CANCEL));
                }
                finish();
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(logTag, error.toString());
                Log.d(logTag,"Facebook share Error");
                if (pluginResultHandler != null) {
                    pluginResultHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR));
                }
                finish();

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unboxes the flag set in onCreate before the first onResume.
        if(fbAdvEnabled){
            int cpiAppId = getResources().getIdentifier("facebook_cpi", "string", getPackageName());
            String appid = getString(cpiAppId);
            AppEventsLogger.activateApp(this, appid);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume using the same "facebook_cpi" resource.
        if(fbAdvEnabled){
            int cpiAppId = getResources().getIdentifier("facebook_cpi", "string", getPackageName());
            String strCpiAppId = getString(cpiAppId);
            AppEventsLogger.deactivateApp(this, strCpiAppId);
        }
    }
}
