// Stand-in for the project's API server and its download hosts: a JDK HttpServer on 127.0.0.1 only.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Tests start it with {@code StandInServer.start(0)} and point the app at it with
 * {@code System.setProperty("mivirix.server", server.url())}. One {@link Handler} serves each path
 * prefix (HttpServer picks the longest matching one). A handler returns a Map or List (sent as JSON,
 * 200) or a byte[] (sent as is, 200), or throws {@link ApiError}: its status with
 * {"error": code, ...}, the shape ApiClient turns into ApiException.
 */
public final class StandInServer {
    /** Serves the requests under one path prefix. */
    public interface Handler {
        Object handle(Call call) throws ApiError;
    }

    public final Accounts accounts = new Accounts();
    public final Cloud cloud = new Cloud(accounts);
    /** Notices and feedback uploads. */
    public final Support support = new Support(accounts);
    /** The download hosts: signed pack manifest, pack zips, update check. */
    public final Packs packs;
    private final HttpServer http;
    private final ExecutorService pool;

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        route("/", call -> {
            throw new ApiError(404, "not_found");
        });
        route("/v2/auth/", accounts::auth);
        route("/v2/me", accounts::me);
        route("/v2/translate", cloud::translate);
        route("/v2/word-card", cloud::wordCard);
        route("/v2/gloss", cloud::gloss);
        route("/v2/lexicon", cloud::lexicon);
        route("/v2/notices", support::notices);
        route("/v2/feedback", support::feedback);
        packs = new Packs(url());
        route("/packs/", packs::packs);
        route("/updates/", packs::updates);
    }

    /** Starts on 127.0.0.1:port (0: any free port). */
    public static StandInServer start(int port) {
        try {
            StandInServer server = new StandInServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Adds the handler of one path prefix. */
    public void route(String prefix, Handler handler) {
        http.createContext(prefix, exchange -> serve(exchange, handler));
    }

    private static void serve(HttpExchange exchange, Handler handler) throws IOException {
        int status = 200;
        Object reply;
        try {
            reply = handler.handle(new Call(exchange));
        } catch (ApiError e) {
            status = e.status;
            reply = e.body;
        } catch (RuntimeException e) {
            status = 500;
            reply = Json.obj("error", "internal", "message", String.valueOf(e));
        }
        boolean raw = reply instanceof byte[];
        byte[] bytes = raw ? (byte[]) reply : Json.write(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", raw ? "application/octet-stream" : "application/json; charset=utf-8");
        // A byte[] reply the handler gave a Content-Range (a part of the file) goes out as 206.
        exchange.sendResponseHeaders(raw && exchange.getResponseHeaders().containsKey("Content-Range") ? 206 : status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** One request: method, decoded path and query, JSON object body (empty when none), bearer token. */
    public static final class Call {
        public final HttpExchange exchange;
        public final String method;
        public final String path;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, Object> body;
        public final String bearer;

        @SuppressWarnings("unchecked")
        Call(HttpExchange exchange) throws ApiError {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            bearer = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
            try {
                String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Object value = text.isBlank() ? new LinkedHashMap<String, Object>() : Json.parse(text);
                if (!(value instanceof Map)) throw new IllegalArgumentException("not an object");
                body = (Map<String, Object>) value;
            } catch (IOException | IllegalArgumentException e) {
                throw new ApiError(400, "bad_request", "message", e.getMessage());
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return s;
            }
        }

        /** A string field the request must carry. */
        public String str(String key) throws ApiError {
            String value = opt(key);
            if (value == null) throw new ApiError(400, "bad_request", "field", key);
            return value;
        }

        /** A string field, or null when absent or empty. */
        public String opt(String key) {
            return body.get(key) instanceof String s && !s.isEmpty() ? s : null;
        }

        @SuppressWarnings("unchecked")
        public Map<String, Object> obj(String key) {
            return body.get(key) instanceof Map<?, ?> m ? (Map<String, Object>) m : null;
        }
    }

    /** An error reply: status and {"error": code, plus the extra key, value pairs}. */
    public static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        public final int status;
        public final Map<String, Object> body;

        public ApiError(int status, String code, Object... extra) {
            super(code, null, false, false);
            this.status = status;
            body = Json.obj("error", code);
            body.putAll(Json.obj(extra));
        }
    }

    /** Runs standalone: java stubs.server.StandInServer [port] (default 8080). */
    public static void main(String[] args) throws InterruptedException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in API server at " + server.url());
        Thread.currentThread().join();
    }
}
