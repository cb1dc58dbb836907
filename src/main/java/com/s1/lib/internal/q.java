package com.s1.lib.internal;

import java.util.Map;

/** The obfuscated name some callers use for ServerRequest.request. */
public final class q {
    public static void a(String method, String path, Map<String, ?> params, int flag, Class<?> type, ResponseCallback callback) {
        ServerRequest.request(method, path, params, flag, type, callback);
    }
}
