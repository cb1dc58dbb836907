package com.s1.lib.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class SignUtils {
    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }

    /** 32 hex digits, unique to this call. */
    public static String createUniqueId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** The MD5 digest of the text (UTF-8) in 32 lower-case hex digits. */
    public static String sign(String text) {
        try {
            return String.format("%032x", new java.math.BigInteger(1,
                    java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stream's whole text as UTF-8; the stream is closed. */
    public static String readString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
