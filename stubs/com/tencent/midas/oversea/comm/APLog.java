package com.tencent.midas.oversea.comm;

import android.util.Log;

/** Stand-in for Midas' log: writes to logcat. */
public class APLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
