/*
 * Stand-in for the app's REST server, which can't be had here: it knows one registered user, takes
 * that user's profile by PUT at the app's SSLres_user path, keeps it and prints it. 401 when the
 * Basic credentials are not that user's id and registration code, 400 when the body is not a JSON
 * object, else 200.
 *
 * Start: RestServer PORT USER_ID REGISTRATION_CODE (see README).
 */
package restserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class RestServer {

    /** The app's string SSLres_user. */
    public static final String PATH = "/api/user";

    private final HttpServer server;
    private final String userId;
    private final String credentials;
    private final Map<String, JsonObject> profiles = new ConcurrentHashMap<>();

    public RestServer(int port, String userId, String registrationCode) throws IOException {
        this.userId = userId;
        credentials = "Basic " + Base64.getEncoder().encodeToString(
                (userId + ":" + registrationCode).getBytes(StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The profile kept for a user, or null. */
    public JsonObject profile(String userId) {
        return profiles.get(userId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int code;
        if (!"PUT".equals(exchange.getRequestMethod())) {
            code = 405;
        } else if (!credentials.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            code = 401;
        } else {
            JsonElement json;
            try {
                json = JsonParser.parseString(body);
            } catch (JsonParseException e) {
                json = null;
            }
            if (json == null || !json.isJsonObject()) {
                code = 400;
            } else {
                profiles.put(userId, json.getAsJsonObject());
                System.out.println("profile of " + userId + ": " + json);
                code = 200;
            }
        }
        System.out.println("PUT " + exchange.getRequestURI() + " -> " + code);
        exchange.sendResponseHeaders(code, -1);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        RestServer server = new RestServer(Integer.parseInt(args[0]), args[1], args[2]);
        server.start();
        System.out.println("REST server stand-in on http://localhost:" + args[0] + PATH + " for user " + args[1]);
    }
}
