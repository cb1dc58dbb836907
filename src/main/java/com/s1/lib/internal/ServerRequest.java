/*
 * Turns a method, path, params and flag into a Builder, signs it when asked, and hands it to a
 * pool thread where RequestExecutor runs the blocking HttpRequest; the outcome is posted back
 * through the main-thread Handler. Builder holds the request's fields, and RequestBuilder signs
 * only at build(). ServerRequest keeps the builder itself, so createRequest reads its fields at
 * the moment it is called. sendRequest and send just call request.
 */
package com.s1.lib.internal;

import android.os.Handler;
import android.os.Looper;

import com.s1.lib.config.SkynetConfig;
import com.s1.lib.net.HttpRequest;
import com.s1.lib.net.HttpResponse;

import java.net.Proxy;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Requests to the platform server. A path that does not start with "http" is appended to
 * SkynetConfig.SKYNET_FEED_URL. Flags with bit 0x1 set (257 GET, 4353 POST) carry the signed
 * Authorization header. The asynchronous forms run on the executor and answer the callback on the
 * main thread: a ServerError to onFail, else the body text (null class) or the filled bean.
 */
public class ServerRequest {
    /**
     * An unbounded cached pool: each request gets an idle or new thread, so requests run
     * concurrently and their answers may arrive in any order.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so every callback posted through it runs on the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Not a copy: later changes to this Builder show up in requests created afterwards.
     */
    final Builder builder;

    ServerRequest(Builder builder) {
        this.builder = builder;
    }

    public static Executor getExecutor() {
        return EXECUTOR;
    }

    /** The connection the requests go through: direct. */
    public static Proxy getHttpClient() {
        return Proxy.NO_PROXY;
    }

    public static Proxy getDefaultConfig() {
        return Proxy.NO_PROXY;
    }

    public HttpRequest createRequest(Proxy proxy) {
        return new HttpRequest(builder.method, builder.url, builder.params, builder.headers, builder.timeout, proxy);
    }

    public HttpResponse execute(Proxy proxy) {
        return createRequest(proxy).execute();
    }

    static String url(String path) {
        return path.startsWith("http") ? path : SkynetConfig.SKYNET_FEED_URL + path;
    }

    public static void request(String method, String path, Map<String, ?> params, int flag, final Class<?> type,
            final ResponseCallback callback) {
        request(method, path, params, null, flag, type, callback);
    }

    /** The same with headers of the caller's, which replace the signed one of the same name. */
    public static void request(String method, String path, Map<String, ?> params, Map<String, String> headers, int flag,
            final Class<?> type, final ResponseCallback callback) {
        // setMethod uppercases, so "post" becomes "POST"; the signature below and HttpRequest's
        // GET test both read this uppercase method and the full URL.
        final Builder builder = new Builder().setMethod(method).setUrl(url(path)).setParams(params);
        // 257 is 0x101 and 4353 is 0x1101, both with bit 0x1 set; a flag such as 256 has it clear
        // and goes unsigned.
        if ((flag & 0x1) != 0) {
            builder.addHeader("Authorization", AuthorizationHelper.getAuthorization(builder.method, builder.url));
        }
        if (headers != null) {
            builder.headers.putAll(headers);
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the pool thread so the blocking connection never holds up the main
                // thread; getDefaultConfig gives a direct connection.
                final Object result = new RequestExecutor(builder.build().createRequest(getDefaultConfig())).execute(type);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null callback still sends the request; only the answer is dropped.
                        if (callback == null) {
                            return;
                        }
                        // Any result that is not a ServerError, a null one included, counts as
                        // success.
                        if (result instanceof ServerError) {
                            callback.onFail((ServerError) result);
                        } else {
                            callback.onSuccess(result);
                        }
                    }
                });
            }
        });
    }

    public static void sendRequest(String method, String path, Map<String, ?> params, int flag, Class<?> type,
            ResponseCallback callback) {
        request(method, path, params, flag, type, callback);
    }

    public static void send(String method, String path, Map<String, ?> params, int flag, Class<?> type,
            ResponseCallback callback) {
        request(method, path, params, flag, type, callback);
    }

    /** request() with headers, whose answer comes through the handler (else on the main thread). */
    public static void requestWithHandler(String method, String path, Map<String, ?> params, int flag, Class<?> type,
            Map<String, String> headers, final Handler handler, final ResponseCallback callback) {
        // With a handler, the wrapper runs on the main thread and re-posts each answer to the
        // handler, so it reaches the handler's thread one message later; without one, the callback
        // is used as it is.
        request(method, path, params, headers, flag, type, handler == null ? callback : new ResponseCallback() {
            @Override
            public void onSuccess(final Object result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(result);
                    }
                });
            }

            @Override
            public void onFail(final ServerError error) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFail(error);
                    }
                });
            }
        });
    }

    /** Describes one request; build() gives the ServerRequest to execute. */
    public static class Builder {
        String method = "GET";
        String url;
        Map<String, ?> params;
        /**
         * In milliseconds, so 20000 is 20 seconds; HttpRequest uses it for both the connect and
         * the read timeout.
         */
        long timeout = 20000L;
        /**
         * Insertion order is kept, so headers reach the connection in the order added; adding a
         * name again replaces its value in place.
         */
        final LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();

        public Builder setMethod(String method) {
            this.method = method.toUpperCase();
            return this;
        }

        public Builder setApiKey(String apiKey) {
            return addHeader("X-Api-Key", apiKey);
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setParams(Map<String, ?> params) {
            this.params = params;
            return this;
        }

        public Builder setTimeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public ServerRequest build() {
            return new ServerRequest(this);
        }
    }

    /** The Builder with a request code: one with bit 0x1 set signs the request at build(). */
    public static class RequestBuilder extends Builder {
        int requestCode;

        /**
         * The flag is ignored: the result is url(path) alone.
         */
        public static String buildUrl(String path, int flag) {
            return url(path);
        }

        public RequestBuilder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        @Override
        public ServerRequest build() {
            // Signs with the method and URL set by now; changing them after build() does not sign
            // again.
            if ((requestCode & 0x1) != 0) {
                addHeader("Authorization", AuthorizationHelper.getAuthorization(method, url));
            }
            return super.build();
        }
    }
}
