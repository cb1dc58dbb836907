package com.s1.lib.internal;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.s1.lib.http.RawResponse;
import com.s1.lib.net.HttpResponse;

/**
 * Reads a server answer. Status 400 and above, or no answer, gives a ServerError with the
 * server's err_code and err_detail. Otherwise a null class gives the body text, and a class gives
 * a bean filled from the body's "result" object, or from the whole body when it has none.
 */
public class ResponseParser {
    public static final ServerError UNKNOWN_ERROR = new ServerError(-1, "unknown error");
    private final RawResponse response;

    public ResponseParser(RawResponse response) {
        this.response = response;
    }

    public Object parse(Class<?> type) {
        if (response.statusCode == 0) {
            Exception e = response instanceof HttpResponse ? ((HttpResponse) response).error : null;
            return new ServerError(-1, "network error: " + e);
        }
        try {
            JsonElement json = response.body == null || response.body.isEmpty() ? null : JsonParser.parseString(response.body);
            if (response.statusCode >= 400) {
                ServerError error = json != null && json.isJsonObject() ? new Gson().fromJson(json, ServerError.class) : new ServerError();
                if (error.err_detail == null) {
                    error.err_detail = "HTTP " + response.statusCode;
                }
                return error;
            }
            if (type == null) {
                return response.body;
            }
            if (json != null && json.isJsonObject() && ((JsonObject) json).has("result")) {
                json = ((JsonObject) json).get("result");
            }
            return new Gson().fromJson(json, type);
        } catch (RuntimeException e) {
            // A body that is not JSON: the server's text as the error, or as the answer of a raw request.
            return response.statusCode >= 400 ? new ServerError(response.statusCode, response.body) : type == null ? response.body : UNKNOWN_ERROR;
        }
    }
}
