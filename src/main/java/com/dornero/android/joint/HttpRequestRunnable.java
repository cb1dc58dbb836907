/*
 * Runnable that sends one HTTP request with an API key and an Authorization header, parses the
 * reply and reports it to a ResponseCallback. A ServerError result goes to onFail and any other
 * parsed object goes to onSuccess, both on the thread that runs it.
 */
package com.dornero.android.joint;

import com.s1.lib.config.SkynetConfig;
import com.s1.lib.http.RawResponse;
import com.s1.lib.internal.AuthorizationBuilder;
import com.s1.lib.internal.ResponseCallback;
import com.s1.lib.internal.ResponseParser;
import com.s1.lib.internal.ServerError;
import com.s1.lib.internal.ServerRequest;

import java.util.HashMap;

final class HttpRequestRunnable implements Runnable {
	final JointManager jointManager;
	final String apiKey;
	final String url;
	final HashMap params;
	final ResponseCallback callback;

	HttpRequestRunnable(JointManager jointManager, String apiKey, String url,
			HashMap params, ResponseCallback callback) {
		this.jointManager = jointManager;
		this.apiKey = apiKey;
		this.url = url;
		this.params = params;
		this.callback = callback;
	}

	@Override
	public final void run() {
		ServerRequest.Builder request = new ServerRequest.Builder();
		request.setApiKey(apiKey);
		// Relative paths are resolved against the feed server
		String url = this.url.startsWith("http") ? this.url
				: (SkynetConfig.SKYNET_FEED_URL + this.url);
		request.setUrl(url);
		request.setParams(this.params);
		// 20000 ms, which is 20 seconds.
		request.setTimeout(20000L);
		// Built from the resolved URL, so it must follow the feed-server prefixing above and
		// covers the full URL, prefix included.
		String authorization = AuthorizationBuilder.build(apiKey, url);
		request.addHeader("Authorization", authorization);
		RawResponse httpResponse = request.build().execute(ServerRequest.getHttpClient());
		// Parsed with no target class; with a null callback the result is dropped.
		Object serverResponse = new ResponseParser(httpResponse).parse((Class) null);

		if (serverResponse instanceof ServerError) {
			ServerError serverError = (ServerError) serverResponse;
			if (this.callback != null) {
				this.callback.onFail(serverError);
			}
		} else {
			if (this.callback != null) {
				this.callback.onSuccess(serverResponse);
			}
		}
	}
}
