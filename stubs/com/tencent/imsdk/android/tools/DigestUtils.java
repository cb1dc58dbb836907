package com.tencent.imsdk.android.tools;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Stand-in for Tencent IMSDK's digest helper: MD5 of the UTF-8 text, as lower-case hex. */
public class DigestUtils {
    public static String getMD5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
