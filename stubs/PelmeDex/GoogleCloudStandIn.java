// Stand-in for Google's OAuth 2 token endpoint and the Cloud Storage API, on loopback, for the tests.
package PelmeDex;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Google's OAuth 2 token endpoint (POST /token, grant_type=refresh_token) and the Cloud Storage
 * API (PUT of an object with a bearer token it issued), on loopback at a free port. Stores the objects written.
 */
class GoogleCloudStandIn implements AutoCloseable {
    final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    final Set<String> issuedTokens = ConcurrentHashMap.newKeySet();
    private final HttpServer server;

    GoogleCloudStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/token", this::token);
        server.createContext("/", this::storage);
        server.start();
    }

    String host() {
        return server.getAddress().getAddress().getHostAddress();
    }

    int port() {
        return server.getAddress().getPort();
    }

    String tokenUrl() {
        return "http://" + host() + ":" + port() + "/token";
    }

    private void token(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        if (!"refresh_token".equals(form.get("grant_type")) || form.getOrDefault("refresh_token", "").isEmpty()
                || form.getOrDefault("client_id", "").isEmpty()) {
            reply(ex, 400, "{\"error\":\"invalid_grant\"}");
            return;
        }
        String token = "ya29.standin-" + (issuedTokens.size() + 1);
        issuedTokens.add(token);
        reply(ex, 200, "{\"access_token\":\"" + token + "\",\"expires_in\":3599,\"token_type\":\"Bearer\"}");
    }

    private void storage(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || !issuedTokens.contains(auth.substring(7))) {
            reply(ex, 401, "{\"error\":{\"code\":401,\"message\":\"Invalid Credentials\"}}");
            return;
        }
        if (!"PUT".equals(ex.getRequestMethod())) {
            reply(ex, 405, "");
            return;
        }
        objects.put(ex.getRequestURI().getPath(), ex.getRequestBody().readAllBytes());
        reply(ex, 200, "{}");
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
