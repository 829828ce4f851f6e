/*
 * Replacement for the maker's cloud API (its servers can't be had): a small HTTP server on this
 * machine that does the work of the endpoints the app reaches, from state it keeps in memory.
 * The app's setting HttpHelper.CLOUD_SERVER_KEY points the cloud hosts (the *.example hosts) here.
 *
 * Every endpoint takes a JSON object (the request body, or form or query fields) and answers
 * {"code": 0, "msg": "", "data": ...}; a non-zero code is a refusal, 15 means the session is
 * missing or over. The session is a cookie set by the login endpoints.
 */
package cloudserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class CloudServer {
    public static final int NOT_LOGGED_IN = 15;
    public static final int BAD_REQUEST = 10004;
    public static final int NOT_FOUND = 404;

    /** One endpoint: reads the call, answers with Call.ok or Call.fail. */
    public interface Endpoint {
        JSONObject handle(Call call) throws JSONException;
    }

    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    public final CloudState state = new CloudState();
    private HttpServer server;

    public CloudServer() {
        AccountApi.register(this);
        DeviceApi.register(this);
        EventApi.register(this);
        OrderApi.register(this);
        IotDeviceApi.register(this);
    }

    /** Adds an endpoint for a path, e.g. "/bitvision/user/login"; the host is not looked at. */
    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** Starts on the given port of this machine (0: any free port) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Opens a session for the account and returns its cookie value. */
    String openSession(String account) {
        String id = UUID.randomUUID().toString();
        sessions.put(id, account);
        return id;
    }

    void closeSession(String id) {
        if (id != null) {
            sessions.remove(id);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        JSONObject reply;
        Call call = null;
        try {
            Endpoint endpoint = endpoints.get(exchange.getRequestURI().getPath());
            call = new Call(this, exchange, readParams(exchange));
            reply = endpoint == null ? call.fail(NOT_FOUND, "no such endpoint") : endpoint.handle(call);
        } catch (JSONException e) {
            reply = new Call(this, exchange, new JSONObject()).fail(BAD_REQUEST, "bad request: " + e.getMessage());
        }
        boolean raw = call != null && call.rawBody != null;
        byte[] body = raw ? call.rawBody : reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", raw ? call.rawType : "application/json; charset=utf-8");
        if (call != null && call.newSession != null) {
            exchange.getResponseHeaders().add("Set-Cookie", "SESSION=" + call.newSession + "; Path=/");
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JSONObject readParams(HttpExchange exchange) throws IOException, JSONException {
        String text = read(exchange.getRequestBody()).trim();
        JSONObject params = new JSONObject();
        if (text.startsWith("{")) {
            params = new JSONObject(text);
        } else {
            addFields(params, text);
        }
        addFields(params, exchange.getRequestURI().getRawQuery());
        return params;
    }

    private static void addFields(JSONObject params, String fields) throws JSONException {
        if (fields == null || fields.isEmpty()) {
            return;
        }
        for (String pair : fields.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** One request: its parameters, the account of its session, and the answer builders. */
    public static class Call {
        private final CloudServer server;
        private final HttpExchange exchange;
        public final JSONObject params;
        String newSession;
        String rawType;
        byte[] rawBody;

        Call(CloudServer server, HttpExchange exchange, JSONObject params) {
            this.server = server;
            this.exchange = exchange;
            this.params = params;
        }

        /**
         * The signed-in account, or null. The IoT shell signs its calls with the IoT identity
         * (cookie PHPSESSID), which stands for the account "iot:" + identity.
         */
        public String account() {
            String cookies = exchange.getRequestHeaders().getFirst("Cookie");
            if (cookies == null) {
                return null;
            }
            String iot = null;
            for (String cookie : cookies.split(";")) {
                String[] kv = cookie.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("SESSION")) {
                    return server.sessions.get(kv[1]);
                }
                if (kv.length == 2 && kv[0].equals("PHPSESSID") && !kv[1].isEmpty() && !"null".equals(kv[1])) {
                    iot = "iot:" + kv[1];
                }
            }
            return iot;
        }

        /** Signs the caller in as this account from now on. */
        public void signIn(String account) {
            newSession = server.openSession(account);
        }

        public void signOut() {
            String cookies = exchange.getRequestHeaders().getFirst("Cookie");
            if (cookies != null) {
                for (String cookie : cookies.split(";")) {
                    String[] kv = cookie.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals("SESSION")) {
                        server.closeSession(kv[1]);
                    }
                }
            }
        }

        /**
         * Answers the body as it is, of the given content type, instead of JSON: the pages and
         * files (an agreement page, an uploaded picture) that the app opens by URL.
         */
        public JSONObject raw(String contentType, byte[] body) {
            rawType = contentType;
            rawBody = body;
            return new JSONObject();
        }

        /** This server's address as the caller reached it, e.g. "http://127.0.0.1:8480". */
        public String address() {
            InetSocketAddress local = exchange.getLocalAddress();
            return "http://" + local.getHostString() + ":" + local.getPort();
        }

        public JSONObject ok(Object data) throws JSONException {
            return new JSONObject().put("code", 0).put("msg", "").put("data", data == null ? new JSONObject() : data);
        }

        public JSONObject fail(int code, String msg) {
            try {
                return new JSONObject().put("code", code).put("msg", msg);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        /** A required text parameter; JSONException (answered as a bad request) when it is missing or empty. */
        public String need(String key) throws JSONException {
            String value = params.optString(key, "");
            if (value.isEmpty()) {
                throw new JSONException("missing " + key);
            }
            return value;
        }
    }
}
