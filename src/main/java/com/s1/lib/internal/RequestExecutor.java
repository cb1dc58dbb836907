package com.s1.lib.internal;

import com.s1.lib.net.HttpRequest;

/** Runs a request on the calling thread and parses its answer: a ServerError or the result. */
public class RequestExecutor {
    private final HttpRequest request;

    public RequestExecutor(HttpRequest request) {
        this.request = request;
    }

    public Object execute(Class<?> type) {
        return new ResponseParser(request.execute()).parse(type);
    }
}
