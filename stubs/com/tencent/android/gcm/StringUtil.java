package com.tencent.android.gcm;

/** Stand-in for XG's GCM string helper. */
public class StringUtil {
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
