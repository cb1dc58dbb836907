package com.dornero.android.joint;

import com.s1.lib.config.SkynetConfig;
import com.s1.lib.internal.ServerRequest;
import com.s1.lib.plugin.PluginResultHandler;

public final class ServiceSwitchChecker {
	private static byte[] lock = new byte[0];
	private static ServiceSwitchChecker instance = null;
	/**
	 * @return the instance
	 */
	public static ServiceSwitchChecker getInstance() {
		if (instance == null) {
			synchronized (lock) {
				instance = new ServiceSwitchChecker();
			}
		}
		return instance;
	}

	private String serviceName = "ServiceSwitch";
	private String checkUrl = "";

	// Picks the check URL for the current mode and queries the service switch
	public void checkServiceSwitch(PluginResultHandler handler) {

		// Modes 1 and 5 use the first URL and mode 2 the second. Every other mode falls back to
		// the last.
		if (SkynetConfig.CURRENT_MODE == 1
				|| SkynetConfig.CURRENT_MODE == 5) {
			checkUrl = "https://ol-feed.publisher.example/check_business";
		} else if (SkynetConfig.CURRENT_MODE == 2) {
			checkUrl = "http://sb-olfeed.publisher.example/check_business";
		} else {
			checkUrl = "http://test.zzz.feed.vendor.example:81/check_business";
		}
		// The mode's path, on the host of the server setting.
		checkUrl = SkynetConfig.SKYNET_FEED_URL.replaceFirst("^(\\w+://[^/]+/).*$", "$1") + checkUrl.replaceFirst("^\\w+://[^/]+/", "");
		int flag = 257;
		// The URL is chosen again on every call, so a mode change applies to the next check.
		ServerRequest.sendRequest("GET", checkUrl, null, flag, null,
				new ServiceSwitchCallback(this, handler));
	}
}
