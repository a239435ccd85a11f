/*
 * Stand-in for the app's backend server (which can't be had here): a small HTTP server on
 * loopback with real state in memory, seeded from stubs/seed.json. Each area of the app registers
 * its endpoints (HomeEndpoints, GoodsEndpoints, ...). start() binds a free port and points the
 * app at it through the server-address setting, the system property "server.address".
 */
package com.evdeza.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class BackendServer {

    /** One endpoint: answers a request from the state. */
    public interface Endpoint {
        Reply handle(Request request) throws Exception;
    }

    private static BackendServer running;

    private final HttpServer http;
    private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
    private final String seedFile;
    /** The state: the seed file's collections, changed by the requests. */
    public JsonObject data;

    private BackendServer(String seedFile) throws IOException {
        this.seedFile = seedFile;
        reset();
        HomeEndpoints.register(this);
        GoodsEndpoints.register(this);
        PayEndpoints.register(this);
        OrderEndpoints.register(this);
        AccountEndpoints.register(this);
        BalanceEndpoints.register(this);
        OldFlowEndpoints.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(Executors.newSingleThreadExecutor());
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
    }

    /** Starts the server once (later calls return the same one) and points the app at it. */
    public static synchronized BackendServer start() throws IOException {
        if (running == null) {
            running = new BackendServer(System.getProperty("server.seed", "stubs/seed.json"));
            System.setProperty("server.address", running.address());
        }
        return running;
    }

    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Back to the seed state. */
    public synchronized void reset() throws IOException {
        InputStreamReader in = new InputStreamReader(new java.io.FileInputStream(seedFile), "UTF-8");
        try {
            data = JsonParser.parseReader(in).getAsJsonObject();
        } finally {
            in.close();
        }
    }

    /** A collection of the state, made empty when the seed has none. */
    public JsonArray list(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /** The first record of a collection whose field is value; null when none is (or value is null). */
    public JsonObject find(String collection, String field, String value) {
        if (value == null) {
            return null;
        }
        for (JsonElement e : list(collection)) {
            if (value.equals(text(e.getAsJsonObject(), field))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A field of a record as text; "" when it (or the record) is absent. */
    public static String text(JsonObject o, String name) {
        return o != null && o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] out;
        int status = 200;
        String type = "application/json; charset=utf-8";
        try {
            Request request = new Request(exchange);
            Endpoint endpoint = endpoints.get(exchange.getRequestURI().getPath());
            for (String prefix : endpoints.keySet()) { // a path ending in "/" serves all below it
                if (endpoint == null && prefix.endsWith("/") && request.path.startsWith(prefix)) {
                    endpoint = endpoints.get(prefix);
                }
            }
            Reply reply;
            if (endpoint == null) {
                reply = Reply.status(404, "text/plain; charset=utf-8", "no such path".getBytes("UTF-8"));
            } else {
                synchronized (this) {
                    reply = endpoint.handle(request);
                }
            }
            status = reply.status;
            type = reply.type;
            out = reply.body;
        } catch (Exception e) {
            status = 500;
            type = "text/plain; charset=utf-8";
            out = String.valueOf(e).getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        OutputStream body = exchange.getResponseBody();
        body.write(out);
        body.close();
    }

    /** A request: its path, its raw body, the body read as JSON, and query or form parameters. */
    public static class Request {
        public final String path;
        public final String body;
        private final Map<String, String> params = new HashMap<String, String>();

        Request(HttpExchange exchange) throws IOException {
            path = exchange.getRequestURI().getPath();
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;) {
                bytes.write(buffer, 0, n);
            }
            body = new String(bytes.toByteArray(), Charset.forName("UTF-8"));
            parseParams(exchange.getRequestURI().getRawQuery());
            if (!body.trim().startsWith("{")) {
                parseParams(body);
            }
        }

        private void parseParams(String text) throws IOException {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }

        /** The body as a JSON object, whatever the content type; empty when it is no JSON object. */
        public JsonObject json() {
            try {
                JsonElement element = JsonParser.parseString(body);
                return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }

        /** A field of the JSON body, or else a query or form parameter; null when absent. */
        public String get(String name) {
            JsonObject json = json();
            if (json.has(name) && !json.get(name).isJsonNull()) {
                JsonElement value = json.get(name);
                return value.isJsonPrimitive() ? value.getAsString() : value.toString();
            }
            return params.get(name);
        }
    }

    /** A reply: by default the app's {returnCode, requestMethod, returnContent} shape. */
    public static class Reply {
        final int status;
        final String type;
        final byte[] body;

        private Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply status(int status, String type, byte[] body) {
            return new Reply(status, type, body);
        }

        /** {returnCode: code, requestMethod: the path's last part, returnContent: content}. */
        public static Reply of(Request request, String code, Object content) {
            JsonObject reply = new JsonObject();
            reply.addProperty("returnCode", code);
            reply.addProperty("requestMethod", request.path.substring(request.path.lastIndexOf('/') + 1));
            if (content instanceof JsonElement) {
                reply.add("returnContent", (JsonElement) content);
            } else {
                reply.addProperty("returnContent", content == null ? "" : content.toString());
            }
            return json(reply);
        }

        public static Reply ok(Request request, Object content) {
            return of(request, "1", content);
        }

        public static Reply json(JsonElement json) {
            try {
                return new Reply(200, "application/json; charset=utf-8", json.toString().getBytes("UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
