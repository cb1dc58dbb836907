package com.tencent.tp;

import android.util.Log;

/** Stand-in for the Tencent protection (TP) SDK's log: writes to logcat under the tag "TP". */
public class TpLog {
    public static void log(String msg) {
        Log.d("TP", msg);
    }
}
