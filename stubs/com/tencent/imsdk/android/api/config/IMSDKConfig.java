package com.tencent.imsdk.android.api.config;

import android.app.Activity;

/** Stand-in for Tencent IMSDK's configuration: there is nothing to read here; initialize needs an activity. */
public class IMSDKConfig {
    public static boolean initialize(Activity activity) {
        return activity != null;
    }
}
