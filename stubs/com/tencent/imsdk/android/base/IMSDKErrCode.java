package com.tencent.imsdk.android.base;

import android.content.Context;
import android.util.SparseArray;

/** Stand-in for Tencent IMSDK's result codes and their messages. */
public class IMSDKErrCode {
    private static final SparseArray<String> MESSAGES = new SparseArray<String>();

    static {
        MESSAGES.put(1, "success");
        MESSAGES.put(2, "refused by the channel");
        MESSAGES.put(3, "exception");
        MESSAGES.put(5, "no data");
        MESSAGES.put(7, "not supported");
        MESSAGES.put(11, "invalid arguments");
        MESSAGES.put(17, "not initialized");
        MESSAGES.put(9999, "third-party error");
    }

    /** The messages are built in; nothing to load. */
    public static void initialize(Context context) {
    }

    public static String getMessageByCode(int code) {
        return MESSAGES.get(code, "unknown error " + code);
    }
}
