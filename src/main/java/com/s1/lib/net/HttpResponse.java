package com.s1.lib.net;

import com.s1.lib.http.RawResponse;

/** The answer of an HttpRequest; statusCode 0 means none came. */
public class HttpResponse extends RawResponse {
    public Exception error;
}
