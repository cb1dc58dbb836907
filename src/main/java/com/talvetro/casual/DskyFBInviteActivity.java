/*
 * Shows a Facebook game request (invite) dialog and reports its outcome to the handler held by the
 * FaceBookInviteSDK singleton. init must run first: it creates the dialog and registers the
 * callback. onCreate then reads the handler and the title and message from the singleton's extra
 * info, and shows the dialog only when GameRequestDialog.canShow allows it. The dialog's result
 * returns through onActivityResult to callbackManager. Success reports OK with the recipient list,
 * cancel and error report CANCEL and ERROR, and each outcome finishes the activity. App events are
 * activated and deactivated as in the login activity when "isFBAdv" is cached as true.
 */
package com.talvetro.casual;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.s1.lib.internal.SkynetCache;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

import java.util.List;
import java.util.Map;

public class DskyFBInviteActivity extends Activity {
    PluginResultHandler pluginResultHandler;
    String logTag = "FaceBookInviteSDK";
    private CallbackManager callbackManager;
    /**
     * Read from the singleton; the "ContentTitle" and "ContentDescription" values are cast to
     * String, so a value of any other type throws ClassCastException.
     */
    private Map<String, Object> extraInfo;
    private GameRequestDialog gameRequestDialog;
    private String contentTitle;
    private String contentDescription;
    private Boolean fbAdvEnabled;

      public DskyFBInviteActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(logTag,"DskyFBInviteActivity");
        View contentView = new View(this);
        setContentView(contentView);
        // Must precede InviteRequest, since it creates gameRequestDialog; calling show on a null
        // dialog would throw.
        init();
        fbAdvEnabled = Boolean.TRUE.equals(SkynetCache.get().get("isFBAdv"));
        // Read after init, which is fine because the callbacks that use it fire only after
        // onCreate returns.
        pluginResultHandler = FaceBookInviteSDK.getInstance().getPluginResultHandler();
        extraInfo = FaceBookInviteSDK.getInstance().getExtraInfo();
        contentTitle = (String) extraInfo.get("ContentTitle");
        contentDescription = (String) extraInfo.get("ContentDescription");

        // When canShow is false, nothing is shown and no result is sent; the blank activity stays
        // open until Back closes it.
        if (GameRequestDialog.canShow()){
            InviteRequest();
        }

    }

    /**
     * Title and message are passed as read, so they are null if the keys are absent from the extra
     * info.
     */
    public void InviteRequest(){
        GameRequestContent content = new GameRequestContent.Builder()
                .setTitle(contentTitle)
                .setMessage(contentDescription)
                .build();
        gameRequestDialog.show(content);
    }

    private void init(){
        // Initialized with the application context rather than the activity.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        gameRequestDialog = new GameRequestDialog(this);
        gameRequestDialog.registerCallback(callbackManager, new FacebookCallback() {
            @Override
            public void onSuccess(Object result) {
                GameRequestDialog.Result requestResult = (GameRequestDialog.Result) result;
                Log.d(logTag,"Facebook invite Success");

                // The request id is only logged; it is not part of the result.
                String id = requestResult.getRequestId();
                Log.d(logTag, "Request id: "+id);

                List<String> recipients = requestResult.getRequestRecipients();

                // Each recipient id is logged on its own line.
                for(int i = 0;i<recipients.size();i++){
                    Log.d(logTag,recipients.get(i));
                }

                if (pluginResultHandler != null) {
                    // The OK payload is the list of recipient ids, fetched again from the result.
                    pluginResultHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.OK,requestResult.getRequestRecipients()));
                }
                finish();
            }

            @Override
            public void onCancel() {
                Log.d(logTag,"Facebook invite Cancel");
                if (pluginResultHandler != null) {
                    pluginResultHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.CANCEL));
                }
                finish();
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(logTag, error.toString());
                Log.d(logTag,"Facebook invite Error");
                if (pluginResultHandler != null) {
                    pluginResultHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR));
                }
                finish();

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d(logTag, "onActivityResult");
        // Forwards the dialog result; without this the invite callbacks never run.
        callbackManager.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes without reporting a plugin result, then falls through to the default
        // handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag was set in onCreate, so it is non-null here.
        if(fbAdvEnabled){
            int cpiAppId = getResources().getIdentifier("facebook_cpi", "string", getPackageName());
            String appid = getString(cpiAppId);
            AppEventsLogger.activateApp(this, appid);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(fbAdvEnabled){
            int cpiAppId = getResources().getIdentifier("facebook_cpi", "string", getPackageName());
            String strCpiAppId = getString(cpiAppId);
            AppEventsLogger.deactivateApp(this, strCpiAppId);
        }
    }
}
