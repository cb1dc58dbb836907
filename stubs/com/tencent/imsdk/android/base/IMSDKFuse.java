package com.tencent.imsdk.android.base;

import android.app.Activity;

/** Stand-in for Tencent IMSDK's module switch ("fuse"): every module is on; initialize needs an activity. */
public class IMSDKFuse {
    public static boolean initialize(Activity activity) {
        return activity != null;
    }
}
