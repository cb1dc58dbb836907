package com.dornero.server;

import com.google.gson.Gson;
import com.s1.lib.utils.SignUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the game platform's server (the "feed" server the SDK calls), on 127.0.0.1 at a
 * free port. Each area of the SDK registers its paths in a route group of its own (see Routes);
 * answers are computed from the request and the state kept here: named tables that the groups
 * fill, and the log of requests.
 */
public class PlatformServer {
    /** One path's answer. */
    public interface Route {
        Answer handle(Request request) throws Exception;
    }

    /** A request: method, path (without the leading "/"), query and form parameters, headers. */
    public static class Request {
        public String method;
        public String path;
        public final Map<String, String> params = new HashMap<String, String>();
        public Map<String, List<String>> headers;

        public String param(String name) {
            return params.get(name);
        }

        /** The oauth_token of the Authorization header, null when there is none. */
        public String token() {
            String token = oauth("oauth_token");
            return token.length() > 0 ? token : null;
        }

        /** The oauth_consumer_key of the Authorization header, "" when there is none. */
        public String consumerKey() {
            return oauth("oauth_consumer_key");
        }

        private String oauth(String name) {
            List<String> auth = headers.get("Authorization");
            Matcher m = Pattern.compile(name + "=\"([^\"]*)\"").matcher(auth == null ? "" : auth.get(0));
            return m.find() ? m.group(1) : "";
        }
    }

    /** A status and a JSON (or plain) body, or other bytes (an image) of their content type. */
    public static class Answer {
        public final int status;
        public final String body;
        public byte[] data;
        public String type;

        public Answer(int status, String body) {
            this.status = status;
            this.body = body;
        }

        /** 200 with {"result": value}. */
        public static Answer ok(Object value) {
            return new Answer(200, new Gson().toJson(Collections.singletonMap("result", value)));
        }

        /** 200 with the value as the whole body. */
        public static Answer raw(Object value) {
            return new Answer(200, value instanceof String ? (String) value : new Gson().toJson(value));
        }

        /** 200 with the bytes as the whole body, of that content type. */
        public static Answer bytes(String type, byte[] data) {
            Answer a = new Answer(200, null);
            a.type = type;
            a.data = data;
            return a;
        }

        /** The platform's error form: {"err_code": code, "err_detail": detail}. */
        public static Answer error(int status, int code, String detail) {
            Map<String, Object> e = new HashMap<String, Object>();
            e.put("err_code", code);
            e.put("err_detail", detail);
            return new Answer(status, new Gson().toJson(e));
        }
    }

    private final HttpServer server;
    private final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();
    private final Map<String, Map<String, Object>> tables = new ConcurrentHashMap<String, Map<String, Object>>();
    /** Every request as "METHOD path", in order. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    public PlatformServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        Routes.registerAll(this);
    }

    public static PlatformServer start() throws IOException {
        PlatformServer s = new PlatformServer();
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL, ending in "/", for SkynetConfig.SKYNET_FEED_URL. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** The kept table of that name, made empty on first use. */
    public Map<String, Object> table(String name) {
        Map<String, Object> t = tables.get(name);
        if (t == null) {
            tables.putIfAbsent(name, new ConcurrentHashMap<String, Object>());
            t = tables.get(name);
        }
        return t;
    }

    /** How many requests reached the path. */
    public int count(String path) {
        int n = 0;
        synchronized (log) {
            for (String line : log) {
                n += line.endsWith(" " + path) ? 1 : 0;
            }
        }
        return n;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath().substring(1);
        request.headers = exchange.getRequestHeaders();
        parse(exchange.getRequestURI().getRawQuery(), request.params);
        parse(SignUtils.readString(exchange.getRequestBody()), request.params);
        log.add(request.method + " " + request.path);
        Route route = routes.get(request.path);
        Answer answer;
        try {
            answer = route == null ? Answer.error(404, 404, "no such path: " + request.path) : route.handle(request);
        } catch (Exception e) {
            answer = Answer.error(500, 500, String.valueOf(e));
        }
        byte[] body = answer.data != null ? answer.data : answer.body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", answer.type != null ? answer.type : "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(answer.status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static void parse(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }
}
