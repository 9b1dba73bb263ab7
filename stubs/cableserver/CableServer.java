// Stand-in for the cable maker's backend: a small working replacement of the app's server, a JDK HTTP
// server on port 8762 with an in-memory store loaded from seed.json. It answers every path the app calls
// (see Accounts, Scans, Points, Dealers, Orders) with the envelope {"status":200,"rel":..,"msg":..,"data":..},
// the scanning SDK's licence check (LicenceStandIn) and the QR picture service (QrImageService).
package cableserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CableServer {

    /** A path's work: returns the data of a success reply, or throws No for a refusal. */
    interface Route {
        Object on(Store s, Req r);
    }

    /** A refusal: answered with rel false and this message. */
    static class No extends RuntimeException {
        No(String msg) {
            super(msg);
        }
    }

    /** The request's parameters (query, form or top-level JSON fields; names trimmed) and the reply's msg. */
    static class Req {
        final Map<String, String> p = new HashMap<>();
        String msg = "操作成功";

        String get(String key) {
            return p.get(key);
        }

        String str(String key) {
            String v = p.get(key);
            return v == null ? "" : v.trim();
        }

        int num(String key) {
            try {
                return Integer.parseInt(str(key));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    private static CableServer running;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Store store = Store.load();
    private final Map<String, Route> routes = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService pool;
    private final int port;

    private CableServer(int port) throws IOException {
        this.port = port;
        Accounts.add(routes);
        Scans.add(routes);
        Points.add(routes);
        Dealers.add(routes);
        Orders.add(routes);
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::serve);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cableserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.start();
    }

    /** Starts the server on the port, or returns the one this JVM already runs there. */
    public static synchronized CableServer start(int port) {
        if (running != null && running.port == port) return running;
        try {
            running = new CableServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cableserver: cannot listen on port " + port, e);
        }
        return running;
    }

    public static synchronized CableServer running() {
        return running;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        synchronized (CableServer.class) {
            if (running == this) running = null;
        }
    }

    /** The last SMS code issued for the phone (null if none). */
    public String lastSmsCode(String phone) {
        synchronized (store) {
            return store.lastSms.get(phone);
        }
    }

    /** The text of the last image code issued (null if none). */
    public String lastImageCode() {
        synchronized (store) {
            return store.lastImage;
        }
    }

    public static void main(String[] args) {
        System.setProperty("java.awt.headless", "true");
        start(8762);
        System.out.println("cable backend replacement listening on http://127.0.0.1:8762");
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(LicenceStandIn.PATH)) {
                send(ex, 200, LicenceStandIn.reply(ex));
                return;
            }
            if (path.equals(QrImageService.PATH)) {
                byte[] png = QrImageService.png(read(ex).str("text"));
                ex.getResponseHeaders().set("Content-Type", "image/png");
                ex.sendResponseHeaders(200, png.length);
                ex.getResponseBody().write(png);
                return;
            }
            Route route = routes.get(path);
            if (route == null) {
                send(ex, 404, envelope(false, "接口不存在: " + path, null));
                return;
            }
            Req r = read(ex);
            String body;
            synchronized (store) {
                try {
                    Object data = route.on(store, r);
                    body = envelope(true, r.msg, data);
                } catch (No no) {
                    body = envelope(false, no.getMessage(), null);
                }
            }
            send(ex, 200, body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, envelope(false, "服务器错误: " + e, null));
        } finally {
            ex.close();
        }
    }

    private static String envelope(boolean rel, String msg, Object data) {
        return GSON.toJson(Store.m("status", 200, "rel", rel, "msg", msg, "data", data));
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            // a query sent as one encoded blob ("value%3D...%26address%3D...") is decoded once first
            if (!query.contains("=")) query = decode(query);
            parse(query, r.p);
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        }
        String body = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.contains("json") || body.startsWith("{")) {
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                if (e.getValue().isJsonNull()) continue;
                r.p.put(e.getKey().trim(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        } else if (!body.isEmpty()) {
            parse(body, r.p);
        }
        return r;
    }

    private static void parse(String s, Map<String, String> into) {
        for (String part : s.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String key = decode(eq < 0 ? part : part.substring(0, eq)).trim();
            into.put(key, eq < 0 ? "" : decode(part.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
