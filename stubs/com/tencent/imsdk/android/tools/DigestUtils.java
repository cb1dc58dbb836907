package com.tencent.imsdk.android.tools;

import com.s1.lib.utils.SignUtils;

/** Stand-in for Tencent IMSDK's digest helper: MD5 of the UTF-8 text, as lower-case hex (the SDK's SignUtils.sign). */
public class DigestUtils {
    public static String getMD5(String text) {
        return SignUtils.sign(text);
    }
}
