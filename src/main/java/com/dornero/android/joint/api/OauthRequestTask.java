/*
 * Carries out on an executor thread the signed HTTP request queued by ApiPlugin.requestIdsOauth
 * and reports the outcome to its ResponseCallback. The path becomes the URL, an Authorization
 * header computed from the method and URL is added, and the request runs with a 20-second timeout.
 * A ServerError goes to onFail; any other result first has its nickname cached, then goes to
 * onSuccess.
 */
package com.dornero.android.joint.api;

import android.util.Log;

import com.s1.lib.net.HttpRequest;
import com.s1.lib.config.SkynetConfig;
import com.s1.lib.internal.ServerError;
import com.s1.lib.internal.SkynetCache;
import com.s1.lib.internal.RequestExecutor;
import com.s1.lib.internal.AuthorizationHelper;
import com.s1.lib.internal.ResponseCallback;
import com.s1.lib.internal.ServerRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class OauthRequestTask implements Runnable {
    final ApiPlugin apiPlugin;
    final String method;
    final String path;
    final HashMap params;
    final ResponseCallback cb;

    OauthRequestTask(ApiPlugin apiPlugin, String method, String path, HashMap params, ResponseCallback cb) {
        this.apiPlugin = apiPlugin;
        this.method = method;
        this.path = path;
        this.params = params;
        this.cb = cb;
    }

    @Override
    public void run() {
        ServerRequest.Builder builder = new ServerRequest.Builder();
        builder.setMethod(method);
        String url = null;
        // A path such as "/user/info" becomes SKYNET_FEED_URL + "/user/info", while any path
        // beginning with "http", which includes "https", is used as given.
        if (path.startsWith("http")) {
            url = path;
        } else {
            url = SkynetConfig.SKYNET_FEED_URL + path;
        }
        builder.setUrl(url);
        builder.setParams(params);
        builder.setTimeout(20000L);
        // The header is computed from the final URL, so it covers the feed prefix when one was
        // added.
        String authorization = AuthorizationHelper.getAuthorization(method, url);
        builder.addHeader("Authorization", authorization);
        HttpRequest request = builder.build().createRequest(ServerRequest.getDefaultConfig());

        Object result = new RequestExecutor(request).execute((Class) null);
        if (result instanceof ServerError) {
            ServerError err = (ServerError) result;
            // With a null callback the result is dropped, and no nickname is cached.
            if (cb != null) {
                cb.onFail(err);
            }
        } else {
            if (cb != null) {

                try {
                    // The body must be a JSON object whose "result" object holds a string
                    // "nickname"; if any part is missing or the body is not JSON, the
                    // JSONException is only logged in debug builds.
                    JSONObject jsonObject = new JSONObject(result.toString());
                    JSONObject callbackInfoJsonObj = jsonObject.getJSONObject("result");
                    String nickname = callbackInfoJsonObj.getString("nickname");
                    SkynetCache.get().put("nickname",nickname);
                    // put stages the value and commit stores it, so the nickname is kept only
                    // after both calls run.
                    SkynetCache.get().commit();
                } catch (JSONException e) {
                    if (SkynetConfig.DEBUG_VERSION)
                        Log.d("ApiPlugin", "====no nickname=====");

                }

                // Called whether or not the nickname could be read, with the raw result and not
                // the parsed JSON.
                cb.onSuccess(result);
            }
        }
    }
}
