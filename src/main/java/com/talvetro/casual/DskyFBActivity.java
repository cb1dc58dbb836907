/*
 * Runs a Facebook login from a blank activity and reports the outcome to a plugin result handler.
 * The result comes back through onActivityResult, which forwards it to callbackManager and so to
 * the callback registered in onCreate. On success the callback stores the token in SkynetCache,
 * builds a login URL from the feed base plus device, channel, app and token values, and passes it
 * under "login_oauth_url" with OK. A cancel reports CANCEL and an error reports ERROR, and each of
 * the three outcomes finishes the activity. When the cached "isFBAdv" value is Boolean true,
 * onResume and onPause activate and deactivate app events for the app id in the "facebook_cpi"
 * string resource.
 */
package com.talvetro.casual;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.s1.lib.config.SkynetConfig;
import com.s1.lib.internal.SkynetCache;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.utils.DeviceUtils;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;

public class DskyFBActivity extends Activity{
    /**
     * Taken from a new FaceBookSDK instance's getHolder and may be null, so each callback checks
     * it before reporting.
     */
    PluginResultHandler pluginResultHandler;
    String appId;
    String logTag = "DskyFBActivity";
    private CallbackManager callbackManager;
    /**
     * Static, so it outlives this activity; only onSuccess sets it, to true, and nothing here
     * resets it.
     */
    public static boolean islogin = false;
    private Boolean fbAdvEnabled;
    public DskyFBActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty view: the activity exists only to host the login flow and receive its result.
        View contentView = new View(this);
        setContentView(contentView);
        // getIdentifier returns 0 when no string resource has this name, and getString(0) then
        // throws Resources.NotFoundException.
        int id = getResources().getIdentifier("facebook_app_id", "string", getPackageName());
        appId = getString(id);
        // Boolean.TRUE.equals yields false for a missing or non-Boolean value, so the unboxing in
        // onResume and onPause never meets null.
        fbAdvEnabled = Boolean.TRUE.equals(SkynetCache.get().get("isFBAdv"));
        Log.d(logTag, "appId :"+appId);
        pluginResultHandler = new FaceBookSDK().getHolder();

        // The SDK is initialized before CallbackManager and LoginManager are used.
        FacebookSdk.sdkInitialize(this);
        callbackManager = CallbackManager.Factory.create();
        Log.d(logTag,"facebook login start");

        // Clears any current session, so each start of this activity opens a new login rather than
        // reusing an existing token.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends"));
        // Registering after starting the login still works: the result arrives later through
        // onActivityResult, which runs only after onCreate has returned.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        LoginResult loginResult = (LoginResult) result;
                        Log.d(logTag,"token received");
                        Log.d(logTag,"loginResult:"+loginResult.getRecentlyGrantedPermissions().toString());
                        // The token is stored under "FB_TOKEN" and is also sent as the last query
                        // parameter below.
                        saveFBToken(loginResult.getAccessToken().getToken());

                        // Shape of the result: base +
                        // "sns/facebookLogin?udid=U&channel_id=C&imei=I&appid=A&token=T", each
                        // value appended as returned.
                        StringBuilder sb = new StringBuilder(SkynetConfig.SKYNET_FEED_URL);
                        sb.append("sns/facebookLogin?udid=");
                        sb.append(DeviceUtils.getUdid(DskyFBActivity.this));
                        sb.append("&channel_id=");
                        sb.append(SkynetCache.get().getChannelId());
                        sb.append("&imei=");
                        sb.append(DeviceUtils.getImei(DskyFBActivity.this));
                        sb.append("&appid=");
                        sb.append(appId);
                        sb.append("&token=");
                        sb.append(loginResult.getAccessToken().getToken());

                        // A single-entry map that the handler receives as the OK payload.
                        HashMap<String, String> map = new HashMap<String, String>(1);
                        String url = sb.toString();
                        map.put("login_oauth_url",url);
                        if (SkynetConfig.DEBUG_VERSION) {
                            Log.d(logTag, "login:url=" + url);
                        }

                        if (pluginResultHandler != null) {
                            pluginResultHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.OK, map));
                        }
                        // Set before finish, so getLoginStatus reports true once a login has
                        // succeeded.
                        islogin = true;
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        if(pluginResultHandler != null)
                            pluginResultHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.CANCEL));
                        Log.d(logTag,"onCancel");
                        finish();
                    }

                    @Override
                    public void onError(FacebookException e) {
                        Log.d(logTag,"e: " + e);
                        if(pluginResultHandler != null)
                            pluginResultHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR));
                        finish();

                    }
                });
    }
    public void saveFBToken(String token) {
        SkynetCache.get().putFBtoken("FB_TOKEN", token);
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d(logTag, "onActivityResult");
        // Without this forwarding, none of the login callbacks registered in onCreate would fire.
        callbackManager.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back closes the activity without reporting any plugin result, and super still runs its
        // default handling.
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
        // Unboxes the flag set in onCreate, which always runs before onResume.
        if(fbAdvEnabled){
            // Uses the "facebook_cpi" string, not the "facebook_app_id" one read in onCreate.
            int cpiAppId = getResources().getIdentifier("facebook_cpi", "string", getPackageName());
            String appid = getString(cpiAppId);
            AppEventsLogger.activateApp(this, appid);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume, deactivating app events under the same app id.
        if(fbAdvEnabled){
            int cpiAppId = getResources().getIdentifier("facebook_cpi", "string", getPackageName());
            String strCpiAppId = getString(cpiAppId);
            AppEventsLogger.deactivateApp(this, strCpiAppId);
        }
    }

    public static boolean getLoginStatus() {
        return islogin;
    }

    private void getFBUserInfo(AccessToken token) {
        GraphRequest req = GraphRequest.newMeRequest(token, new GraphRequest
                .GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                try {
                    if (response.getError() != null) {
                        Log.e(logTag, "获取FB用户信息失败:" + response.getError() );
                    } else if (response.getConnection().getResponseCode() == 200) {
                        SkynetCache.get().put("nickname", jsonObject.getString("name"));
                        Log.d(logTag, "FB user info:" + jsonObject.getString("name"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        req.executeAsync();
    }
}
