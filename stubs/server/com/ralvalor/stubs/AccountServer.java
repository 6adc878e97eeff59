// Stand-in for the account kit's servers (the sign-in service on auth.service.example and the
// purchase and feature service on api.service.example, with their dev- twins). It keeps users,
// tokens and purchases in memory and serves, over HTTPS on 127.0.0.1:443, the endpoints that
// UserNonAuthenticatedService, UserAuthenticatedService and FeatureAuthenticatedService declare.
// The host names reach it through the hosts file given with -Djdk.net.hosts.file, and its
// certificate comes from -Djavax.net.ssl.keyStore. Purchases are unpaid: validation refuses every
// token and in-app state is locked, unless a test's own call marks a token paid; a user has no
// features unless a test's own call grants one.
package com.ralvalor.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

public final class AccountServer {

    private static final long ACCESS_TOKEN_LIFETIME_MS = TimeUnit.HOURS.toMillis(1);

    private static final class UserRecord {
        final String id = UUID.randomUUID().toString();
        final String appKey;
        String email;
        String password;
        boolean needToConfirm;
        Boolean acceptTerms;
        final Map<String, String> providers = new LinkedHashMap<>();
        final Map<String, Map<String, JsonObject>> featuresByApp = new LinkedHashMap<>();
        final Map<String, String> unlockedSkus = new HashMap<>();

        UserRecord(String appKey) {
            this.appKey = appKey;
        }
    }

    private static final Map<String, UserRecord> usersById = new HashMap<>();
    private static final Map<String, UserRecord> usersByEmail = new HashMap<>();
    private static final Map<String, UserRecord> refreshTokens = new HashMap<>();
    private static final Map<String, UserRecord> accessTokens = new HashMap<>();
    private static final Map<String, Long> accessTokenExpirations = new HashMap<>();
    private static final Set<String> paidPurchaseTokens = new HashSet<>();
    private static final Map<String, Integer> hits = new HashMap<>();
    private static final Gson gson = new Gson();
    private static HttpsServer server;

    private AccountServer() {
    }

    /**
     * Starts the server once per JVM; later calls do nothing.
     */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", AccountServer::handle);
        server.start();
    }

    /** Test's own call: the store reports this purchase token as paid. */
    public static synchronized void markPaid(String purchaseToken) {
        paidPurchaseTokens.add(purchaseToken);
    }

    /** Test's own call: grants a feature to a user for an app. */
    public static synchronized void grantFeature(String userId, String appId, String featureId,
                                                 boolean active) {
        JsonObject feature = new JsonObject();
        feature.addProperty("id", featureId);
        feature.addProperty("is_active", active);
        feature.addProperty("expire_at", Instant.now().plus(30, ChronoUnit.DAYS).toString());
        usersById.get(userId).featuresByApp
                .computeIfAbsent(appId, key -> new LinkedHashMap<>()).put(featureId, feature);
    }

    /** Test's own call: the access token is expired from now on. */
    public static synchronized void expireAccessToken(String accessToken) {
        accessTokenExpirations.put(accessToken, 0L);
    }

    /** Test's own call: the user has followed the confirmation link sent to this mail. */
    public static synchronized void confirmEmail(String email) {
        usersByEmail.get(email).needToConfirm = false;
    }

    /** Number of requests received on a path. */
    public static synchronized int hits(String path) {
        return hits.getOrDefault(path, 0);
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            hits.merge(path, 1, Integer::sum);
            JsonObject body = readBody(exchange);
            if (path.equals("/user/anonymous/register")) {
                UserRecord user = new UserRecord(string(body, "app_key"));
                usersById.put(user.id, user);
                JsonObject response = issueTokens(user);
                response.addProperty("anonymous_username", "anonymous-" + user.id.substring(0, 8));
                response.addProperty("anonymous_password", UUID.randomUUID().toString());
                send(exchange, 200, response);
            } else if (path.equals("/user/mail/register")) {
                String email = string(body, "email");
                if (usersByEmail.containsKey(email)) {
                    send(exchange, 409, null);
                    return;
                }
                UserRecord user = new UserRecord(string(body, "app_key"));
                user.email = email;
                user.password = string(body, "password");
                user.needToConfirm = true;
                user.acceptTerms = body.has("accept_terms") ? body.get("accept_terms").getAsBoolean() : null;
                usersById.put(user.id, user);
                usersByEmail.put(email, user);
                send(exchange, 200, issueTokens(user));
            } else if (path.equals("/user/mail/login")) {
                UserRecord user = usersByEmail.get(string(body, "email"));
                if (user == null || user.password == null || !user.password.equals(string(body, "password"))) {
                    send(exchange, 403, null);
                    return;
                }
                JsonObject response = issueTokens(user);
                List<String> additionalData = queryValues(exchange.getRequestURI(), "additional_data");
                JsonObject data = new JsonObject();
                if (additionalData.contains("features")) {
                    data.add("features", features(user));
                }
                if (additionalData.contains("email_state")) {
                    data.add("email_state", accountState(user));
                }
                response.add("additional_data", data);
                send(exchange, 200, response);
            } else if (path.equals("/token/refresh")) {
                UserRecord user = refreshTokens.get(string(body, "refresh_token"));
                if (user == null) {
                    send(exchange, 401, null);
                    return;
                }
                JsonObject response = issueTokens(user);
                response.remove("refresh_token");
                send(exchange, 200, response);
            } else {
                UserRecord user = authenticate(exchange);
                if (user == null) {
                    send(exchange, 401, null);
                } else {
                    handleAuthenticated(exchange, path, body, user);
                }
            }
        } catch (RuntimeException e) {
            send(exchange, 400, null);
        }
    }

    private static void handleAuthenticated(HttpExchange exchange, String path, JsonObject body,
                                            UserRecord user) throws IOException {
        if (path.startsWith("/user/me/provider/") && path.endsWith("/add")) {
            String provider = path.substring("/user/me/provider/".length(), path.length() - "/add".length());
            user.providers.put(provider, string(body, "token"));
            if (body.has("accept_terms") && !body.get("accept_terms").isJsonNull()) {
                user.acceptTerms = body.get("accept_terms").getAsBoolean();
            }
            send(exchange, 200, new JsonObject());
        } else if (path.equals("/user/me/accept-terms/update")) {
            user.acceptTerms = body.get("accept_terms").getAsBoolean();
            send(exchange, 200, new JsonObject());
        } else if (path.equals("/me/features")) {
            send(exchange, 200, features(user));
        } else if (path.equals("/me/purchase/validate")) {
            String token = string(body, "token");
            if (!paidPurchaseTokens.contains(token)) {
                send(exchange, 403, null);
                return;
            }
            user.unlockedSkus.put(string(body, "in_app_id"), token);
            send(exchange, 200, new JsonObject());
        } else if (path.equals("/me/inapp/state")) {
            String token = user.unlockedSkus.get(string(body, "sku"));
            JsonObject response = new JsonObject();
            response.addProperty("original_transaction_id", token);
            response.addProperty("is_unlocked", token != null && paidPurchaseTokens.contains(token));
            send(exchange, 200, response);
        } else if (path.equals("/me/account/state")) {
            send(exchange, 200, accountState(user));
        } else {
            send(exchange, 404, null);
        }
    }

    private static JsonObject issueTokens(UserRecord user) {
        String accessToken = UUID.randomUUID().toString();
        String refreshToken = UUID.randomUUID().toString();
        long expiration = System.currentTimeMillis() + ACCESS_TOKEN_LIFETIME_MS;
        accessTokens.put(accessToken, user);
        accessTokenExpirations.put(accessToken, expiration);
        refreshTokens.put(refreshToken, user);
        JsonObject response = new JsonObject();
        response.addProperty("user_instance_id", user.id);
        response.addProperty("access_token", accessToken);
        response.addProperty("refresh_token", refreshToken);
        response.addProperty("access_token_expiration_time", expiration);
        return response;
    }

    private static UserRecord authenticate(HttpExchange exchange) {
        String accessToken = exchange.getRequestHeaders().getFirst("Authorization");
        if (accessToken == null) {
            return null;
        }
        Long expiration = accessTokenExpirations.get(accessToken);
        if (expiration == null || expiration <= System.currentTimeMillis()) {
            return null;
        }
        return accessTokens.get(accessToken);
    }

    /** App id, then "android", then feature name. */
    private static JsonObject features(UserRecord user) {
        JsonObject byApp = new JsonObject();
        for (Map.Entry<String, Map<String, JsonObject>> app : user.featuresByApp.entrySet()) {
            JsonObject byName = new JsonObject();
            for (Map.Entry<String, JsonObject> feature : app.getValue().entrySet()) {
                byName.add(feature.getKey(), feature.getValue());
            }
            JsonObject platforms = new JsonObject();
            platforms.add("android", byName);
            byApp.add(app.getKey(), platforms);
        }
        return byApp;
    }

    private static JsonObject accountState(UserRecord user) {
        JsonObject state = new JsonObject();
        state.addProperty("email", user.email);
        state.addProperty("need_to_confirm", user.needToConfirm);
        JsonArray credentials = new JsonArray();
        for (Map.Entry<String, String> provider : user.providers.entrySet()) {
            JsonObject credential = new JsonObject();
            credential.addProperty("provider", provider.getKey());
            credential.addProperty("user_id", user.id);
            credentials.add(credential);
        }
        state.add("provider_credentials", credentials);
        return state;
    }

    private static List<String> queryValues(URI uri, String name) {
        List<String> values = new ArrayList<>();
        String query = uri.getQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] parts = pair.split("=", 2);
                if (parts[0].equals(name) && parts.length == 2) {
                    values.add(parts[1]);
                }
            }
        }
        return values;
    }

    private static String string(JsonObject body, String name) {
        JsonElement element = body.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        JsonElement element = JsonParser.parseReader(
                new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
