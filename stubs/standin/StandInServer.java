/*
 * Base of the stand-in servers in this folder, for services that can't be reached here: a JDK HTTP
 * server on this machine's loopback address (a free port) that answers JSON.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

abstract class StandInServer {
    private final HttpServer server;

    StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** host:port of the server. */
    public String host() {
        return server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public String url() {
        return "http://" + host();
    }

    public void stop() {
        server.stop(0);
    }

    /** The answer to a request: its path, its query and form parameters, its body. */
    abstract JSONObject answer(String path, Map<String, String> params, byte[] body, String contentType)
            throws JSONException;

    /** The HTTP status of an answer that holds an error. */
    int errorStatus() {
        return 200;
    }

    static JSONObject error(String codeKey, int code, String messageKey, String message) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put(codeKey, code).put(messageKey, message));
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] body = read(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> params = new HashMap<>();
        decode(exchange.getRequestURI().getRawQuery(), params);
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            decode(new String(body, StandardCharsets.UTF_8), params);
        }
        int status;
        byte[] reply;
        try {
            JSONObject answer = answer(exchange.getRequestURI().getPath(), params, body, contentType);
            status = answer.has("error") ? errorStatus() : 200;
            reply = answer.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException | RuntimeException e) {
            status = 500;
            reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static void decode(String query, Map<String, String> params) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
