/*
 * Holds the settings one ServerRequest passes in and turns them into a single HttpURLConnection
 * exchange. execute never throws: the status code and the body, read from the input or error
 * stream, fill the returned HttpResponse, and any exception is kept in its error field instead. An
 * exception before the status is read leaves statusCode unset, which ResponseParser reports as a
 * network error.
 */
package com.s1.lib.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * One blocking HTTP request over HttpURLConnection. GET sends the params in the query string,
 * other methods as a form body.
 */
public class HttpRequest {
    final String method;
    final String url;
    final Map<String, ?> params;
    final Map<String, String> headers;
    final int timeout;
    final Proxy proxy;

    public HttpRequest(String method, String url, Map<String, ?> params, Map<String, String> headers, long timeout, Proxy proxy) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.headers = headers;
        // Narrowed to int for the connection's timeouts; 20000 fits easily.
        this.timeout = (int) timeout;
        this.proxy = proxy;
    }

    /**
     * Null params give an empty string, and entries with null values are skipped. Example: {a="x
     * y", b=null, c=1} gives "a=x+y&c=1".
     */
    public static String encode(Map<String, ?> params) throws java.io.UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                if (e.getValue() == null) {
                    continue;
                }
                sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
        }
        return sb.toString();
    }

    public HttpResponse execute() {
        HttpResponse response = new HttpResponse();
        try {
            String query = encode(params);
            boolean get = "GET".equals(method);
            String target = get && query.length() > 0 ? url + (url.indexOf('?') < 0 ? "?" : "&") + query : url;
            HttpURLConnection c = (HttpURLConnection) new URL(target).openConnection(proxy);
            c.setRequestMethod(method);
            c.setConnectTimeout(timeout);
            c.setReadTimeout(timeout);
            for (Map.Entry<String, String> h : headers.entrySet()) {
                c.setRequestProperty(h.getKey(), h.getValue());
            }
            if (!get) {
                c.setDoOutput(true);
                // Set after the caller's headers, so it replaces any Content-Type they gave.
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = c.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            response.statusCode = c.getResponseCode();
            // The error stream may be null; the loop then reads nothing and the body is the empty
            // string.
            InputStream in = response.statusCode < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) > 0;) {
                body.write(buf, 0, n);
            }
            response.body = body.toString("UTF-8");
            c.disconnect();
        } catch (Exception e) {
            response.error = e;
        }
        return response;
    }
}
