/*
 * Activity that receives WeChat's authorization reply and turns it into a plugin result for the
 * handler WechatSDK stored. onCreate builds the API with the stored app id and passes its intent
 * to handleIntent, which calls onReq or onResp. A successful reply's code is exchanged for an
 * access token on a background thread. login then parses the token JSON into a login URL sent as
 * an OK result. Other outcomes report ERROR, or CANCEL for a user cancel.
 */
package com.talvetro.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.s1.lib.config.SkynetConfig;
import com.s1.lib.internal.SkynetCache;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResult.Status;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.utils.DeviceUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.json.JSONObject;

public class WXEntryActivityAbstract extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    private static  final String TAG = "WXEntryActivityAbstract";
	private PluginResultHandler resultHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (SkynetConfig.DEBUG_VERSION) {
            Log.i(TAG, "onCreate");
        }

		// Read once here from the static field WechatSDK.login sets; if it is null, results are
		// dropped.
		resultHandler = WechatSDK.cb;

		api = WXAPIFactory.createWXAPI(this, WechatSDK.appId);
		
		try {
	    	api.handleIntent(getIntent(), this);
	    } catch (Exception e) {
	    	e.printStackTrace();
			if (resultHandler != null) {
		    	resultHandler.onHandlePluginResult(new PluginResult(Status.ERROR));
			}
	    }
	}
	

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
        api.handleIntent(intent, this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
        if (SkynetConfig.DEBUG_VERSION) {
            Log.i(TAG, "onReq");
        }
		finish();
	}

	@Override
	public void onResp(BaseResp resp) { 
        if (SkynetConfig.DEBUG_VERSION) {
            Log.i(TAG, "onResp");
        }
        String strMsg = "1:"+resp.errCode;
        if (SkynetConfig.DEBUG_VERSION) {
            Log.i(TAG, strMsg);
        }
        strMsg = "2:"+((SendAuth.Resp)resp).code;
        if (SkynetConfig.DEBUG_VERSION) {
            Log.i(TAG, strMsg);
        }
        strMsg = "3:"+resp.transaction;
        if (SkynetConfig.DEBUG_VERSION) {
            Log.i(TAG, strMsg);
        }
        strMsg = "4:"+resp.openId;
        if (SkynetConfig.DEBUG_VERSION) {
            Log.i(TAG, strMsg);
        }
		
		// Only ERR_OK continues to the token exchange; user cancel gives CANCEL, every other code
		// ERROR.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			if (resultHandler != null) {
				resultHandler.onHandlePluginResult(new PluginResult(Status.ERROR));
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			if (resultHandler != null) {
				resultHandler.onHandlePluginResult(new PluginResult(Status.CANCEL));
			}
			break;
		case BaseResp.ErrCode.ERR_UNSUPPORT:
			if (resultHandler != null) {
				resultHandler.onHandlePluginResult(new PluginResult(Status.ERROR));
			}
			break;
		case BaseResp.ErrCode.ERR_OK:
			getAccessToken((SendAuth.Resp)resp);
			break;
		default:
			if (resultHandler != null) {
				resultHandler.onHandlePluginResult(new PluginResult(Status.ERROR));
			}
			break;
		}
		// Finishing now does not stop the fetch: its result still reaches login through the
		// Handler, since the callback keeps this instance.
		finish();
	}
	

	private void getAccessToken(SendAuth.Resp resp) {
		Log.d(TAG, "appid = " + WechatSDK.appId + ", code = " + resp.code);
		String url = SkynetConfig.SKYNET_FEED_URL.replaceFirst("^(\\w+://[^/]+/).*$", "$1") + "sns/oauth2/access_token?appid=" 
				+ WechatSDK.appId + "&secret=" + WechatSDK.appSecret 
				+ "&code=" + resp.code + "&grant_type=authorization_code&scope=snsapi_base,snsapi_userinfo";	
		try {
			Log.d(TAG, "getAccessToken getAccessToken");
			
			LoginCallback callback = new LoginCallback(this);
			// The Handler binds to the calling thread's looper, so login runs back on this thread
			// after the GET.
			Handler handler = new Handler();
			Thread thread = new Thread(new FetchTask(url,handler,callback));
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    final void login(String tokeninfo) {
        Log.d(TAG, "login login login");
		// A null or empty body, which HttpUtil gives on failure, is reported as ERROR.
		if (null != tokeninfo && !"".equals(tokeninfo)) {
			JSONObject json = null;
			try {
				json = new JSONObject(tokeninfo);
				// An errcode field marks a failed exchange; the return sits inside the handler
				// check, so without a handler the access_token check still runs.
				if (!json.isNull("errcode")) {// 返回错误
					Log.d(TAG, tokeninfo);
					if (resultHandler != null) {
						resultHandler.onHandlePluginResult(new PluginResult(Status.ERROR));
						return;
					}
				}
				if (!json.isNull("access_token")) {
					Log.d(TAG, "access_token");
					String access_token = json.getString("access_token");
					// getString throws when openid or refresh_token is missing, and the catch
					// reports ERROR.
					String openid = json.getString("openid");
					json.getString("refresh_token");
					// Built on the full feed URL, carrying device ids, channel, openid, app id and
					// the access token as openkey.
					String loginurl = SkynetConfig.SKYNET_FEED_URL + "sns/tencentLogin?udid="+ DeviceUtils.getUdid(this) + "&channel_id="+ SkynetCache.get().getChannelId()
							+"&imei="+ DeviceUtils.getImei(this) +"&openid="+ openid +"&appid="+ (String) SkynetCache.get().get("WECHAT_APP_ID") +"&platform=wx&openkey="+ access_token;
                    HashMap<String, String> result = new HashMap<String, String>(1);
                    result.put("login_oauth_url",loginurl);
					if (resultHandler != null) {
						resultHandler.onHandlePluginResult(new PluginResult(Status.OK, result));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (resultHandler != null) {
					resultHandler.onHandlePluginResult(new PluginResult(Status.ERROR));
				}
			}
		} else if (resultHandler != null) {
			resultHandler.onHandlePluginResult(new PluginResult(Status.ERROR));
		}
	}
}
