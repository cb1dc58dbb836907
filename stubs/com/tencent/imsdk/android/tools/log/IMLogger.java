package com.tencent.imsdk.android.tools.log;

import android.util.Log;

/** Stand-in for Tencent IMSDK's logger: Android's log under the tag "IMSDK". */
public class IMLogger {
    private static final String TAG = "IMSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
