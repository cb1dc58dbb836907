package com.s1.lib.internal;

/** The same Authorization header under its other name. */
public class AuthorizationBuilder {
    public static String build(String method, String url) {
        return AuthorizationHelper.getAuthorization(method, url);
    }
}
