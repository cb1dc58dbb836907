/*
 * Fetches the user's Facebook friend list from the game server and passes it to a plugin result
 * handler. GetFriendList saves the handler and context on the instance, getFriendsList reads the
 * cached Facebook token and openid and builds the request parameters, and getFriendListFormServer
 * sends a GET to sns/getFriendList whose callbacks pass the response to getFriendsListSuccess or
 * getFriendsListError. Because the callbacks read the cb field when the reply arrives, a second
 * call made before then redirects the first reply to the newer handler.
 */
package com.talvetro.casual;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.s1.lib.internal.ResponseCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.internal.ServerRequest;
import com.s1.lib.internal.SkynetCache;
import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.interfaces.FriendList;
import com.s1.lib.utils.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

public class FaceBookfFriendListSDK extends Plugin implements FriendList {

	static String logTag = "FaceBookfFriendListSDK";

	public PluginResultHandler cb;
	private Context context;
	private String accessToken;

	/* **************** 用户好友列表 ************* */

	@Override
	public void GetFriendList(Context currentActivity, Map<String, Object> extraInfo,
			PluginResultHandler cb) {
		if (currentActivity == null) {
			// A null context ends with ERROR at once, without storing the handler or context.
			getFriendsListError(cb);
		} else {
			Log.d(logTag, "GetFriendList");
			this.cb = cb;
			context = currentActivity;
			getFriendsList(extraInfo);
		}

	}

	// 构造获取列表数据
	private void getFriendsList(Map<String, Object> extraInfo) {

		// 通过登陆凭证来获取

		try {
			// Any exception while reading the token ends with an ERROR result and no request is
			// sent.
			accessToken = SkynetCache.get(context).getFBtoken("FB_TOKEN");
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(logTag, "获取token出错");
			if (cb != null) {
				cb.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR));
			}
			return;
		}

		String openid = (String) SkynetCache.get().get("openid");
		String udid = DeviceUtils.getUdid(context);
		String imei = DeviceUtils.getImei(context);
		Log.d(logTag, "openid= " + openid + ", udid=" + udid
				+ ", imei =" + imei);
		// Only the token and openid are required; udid and imei are sent even when empty.
		if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(openid)) {

			HashMap<String, Object> params = new HashMap<String, Object>(0);
			params.put("channel_id", SkynetCache.get().getChannelId());
			params.put("udid", udid);
			params.put("imei", imei);
			params.put("openid", openid);
			// The platform is fixed to "fb" and the token goes under access_token, alongside the
			// channel id and device ids.
			params.put("platform", "fb");
			params.put("access_token", accessToken);
			getFriendListFormServer(params);

		} else {

			Log.d(logTag, "登陆出错了，获取token或openid失败");
			getFriendsListError(cb);
		}

	}

	private void getFriendListFormServer(HashMap<String, Object> params) {
		// 从服务器获取好友列表数据
		ServerRequest.request("GET", "sns/getFriendList", params,
				257, null,
				new ResponseCallback() {
					@Override
					public void onSuccess(Object object) {
						Log.d(logTag, object.toString());
						// The callbacks read the cb field, not a captured copy, so they answer
						// whichever handler is stored when the reply comes back.
						getFriendsListSuccess(cb, object);

					}

					@Override
					public void onFail(ServerError error) {
						Log.d(logTag, "" + error.err_code);
						getFriendsListError(cb);

					}
				});
	}

	/* **************** 非登陆功能 *********************** */

	@Override
	protected void onInitialize(Context context) {
		Log.d(logTag, "onInitialize");
	}

	@Override
	public boolean isEnabled() {
		boolean isFaceBookSDKPresent = false;
		try {
			Class.forName("com.facebook.FacebookSdk", false, getClass().getClassLoader());
			isFaceBookSDKPresent = true;

		} catch (ClassNotFoundException e) {
			isFaceBookSDKPresent = false;
		}
		return isFaceBookSDKPresent;
	}

	/**
	 * These result helpers do nothing when the handler is null; success wraps the server response
	 * unchanged as an OK result.
	 */
	public void getFriendsListSuccess(PluginResultHandler cb, Object object) {

		if (cb != null) {
			cb.onHandlePluginResult(new PluginResult(PluginResult.Status.OK, object));
		}

	}

	public void getFriendsListError(PluginResultHandler cb) {

		if (cb != null) {
			cb.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR));
		}

	}

	public void getFriendsListCancel(PluginResultHandler cb) {

		if (cb != null) {
			cb.onHandlePluginResult(new PluginResult(PluginResult.Status.CANCEL));
		}

	}

}
