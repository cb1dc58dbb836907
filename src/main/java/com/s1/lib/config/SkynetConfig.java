package com.s1.lib.config;

import android.app.Activity;

/**
 * The SDK's settings. SKYNET_FEED_URL is the platform server's base URL (ending in "/"), to which
 * relative request paths are appended; the start command and the tests point it at the server
 * stand-in on this machine.
 */
public class SkynetConfig {
    public static String SKYNET_FEED_URL;
    public static boolean DEBUG_VERSION = false;
    /** 1 and 5 live, 2 sandbox, any other test. */
    public static int CURRENT_MODE = 1;

    /** Initialize needs the server's URL. */
    public static void checkConfig(Activity activity) {
        if (SKYNET_FEED_URL == null || !SKYNET_FEED_URL.endsWith("/")) {
            throw new IllegalStateException("SkynetConfig.SKYNET_FEED_URL must be set to a URL ending in /");
        }
    }
}
