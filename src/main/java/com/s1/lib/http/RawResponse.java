package com.s1.lib.http;

/** An HTTP answer: status code and body text. */
public class RawResponse {
    public int statusCode;
    public String body;
}
