package com.facebook;

import java.net.HttpURLConnection;

/** Stand-in for a Graph API answer: the error, or the connection it came over. */
public class GraphResponse {
    private final FacebookException error;
    private final HttpURLConnection connection;

    GraphResponse(FacebookException error, HttpURLConnection connection) {
        this.error = error;
        this.connection = connection;
    }

    public FacebookException getError() {
        return error;
    }

    public HttpURLConnection getConnection() {
        return connection;
    }
}
