// Stands in for the maker's cloud service (sign-in, computer directory, relay, push): in-process, data from stubs/cloud/accounts.json.
package com.galsario.fulong.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.galsario.http.base.HttpClientRequest;
import com.galsario.http.base.HttpClientResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The accounts and their computers come from a JSON file: the path in the system property
 * "fulong.cloud.data", else the class-path resource "/cloud/accounts.json", else
 * stubs/cloud/accounts.json under the working directory. Sign-in hands out a token that names the
 * account; every other call needs it.
 */
public final class LocalCloud {
    public static final String DATA_PROPERTY = "fulong.cloud.data";
    /** The stand-in's host name (setting "fulong.cloud.host"); .invalid never resolves. */
    public static final String HOST = System.getProperty("fulong.cloud.host", "cloud.stand-in.invalid");
    /** Response codes as the app's LoginResult maps them: 3 = account error (wrong credentials). */
    public static final int OK = 0, ERR_ACCOUNT = 3, ERR_AUTH = 41401;

    private static volatile LocalCloud instance;
    private final JsonObject data;
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    private LocalCloud(JsonObject data) {
        this.data = data;
    }

    public static LocalCloud get() {
        if (instance == null) {
            synchronized (LocalCloud.class) {
                if (instance == null) instance = new LocalCloud(load());
            }
        }
        return instance;
    }

    /** Drops the loaded data and the signed-in sessions; the next get() reads the file again. */
    public static synchronized void reset() {
        instance = null;
    }

    private static JsonObject load() {
        try (InputStream in = open()) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("cloud stand-in data not readable", e);
        }
    }

    private static InputStream open() throws Exception {
        String path = System.getProperty(DATA_PROPERTY);
        if (path != null) return new FileInputStream(path);
        InputStream in = LocalCloud.class.getResourceAsStream("/cloud/accounts.json");
        return in != null ? in : new FileInputStream(new File("stubs/cloud/accounts.json"));
    }

    private JsonObject findAccount(String email) {
        if (email == null) return null;
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("email").getAsString().equalsIgnoreCase(email.trim())) return a;
        }
        return null;
    }

    /** Returns a session token, or null when the account is unknown or the password is wrong. */
    public String signIn(String email, String password) {
        JsonObject a = findAccount(email);
        if (a == null || password == null || !password.equals(a.get("password").getAsString())) return null;
        String token = UUID.randomUUID().toString();
        sessions.put(token, a.get("email").getAsString());
        return token;
    }

    public void signOut(String token) {
        if (token != null) sessions.remove(token);
    }

    /** The signed-in account, or null for an unknown or ended session. */
    public JsonObject account(String token) {
        String email = token == null ? null : sessions.get(token);
        return email == null ? null : findAccount(email);
    }

    /** The signed-in account's computers, or null for an unknown or ended session. */
    public JsonArray computers(String token) {
        JsonObject a = account(token);
        if (a == null) return null;
        JsonArray list = a.getAsJsonArray("computers");
        return list == null ? new JsonArray() : list;
    }

    /** One computer of the signed-in account by its uuid, or null. */
    public JsonObject computer(String token, String uuid) {
        JsonArray list = computers(token);
        if (list == null) return null;
        for (JsonElement e : list) {
            JsonObject c = e.getAsJsonObject();
            if (c.has("devUUID") && c.get("devUUID").getAsString().equals(uuid)) return c;
        }
        return null;
    }

    /** Session reports sent by the signed-in accounts, newest last. */
    public final java.util.List<Map<String, String>> reports = new java.util.concurrent.CopyOnWriteArrayList<>();

    public void report(String token, Map<String, String> params) {
        if (account(token) != null) reports.add(params);
    }

    /** Tracking hits received, newest last. */
    public final java.util.List<HttpClientRequest> trackingHits = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Answers an HTTP request addressed to the stand-in's host; any other host is unreachable. */
    public HttpClientResponse http(HttpClientRequest request) {
        java.net.URI uri = java.net.URI.create(request.getUrl());
        if (!HOST.equalsIgnoreCase(uri.getHost())) {
            return new HttpClientResponse(-1, null, new java.net.UnknownHostException(uri.getHost()));
        }
        String path = uri.getPath() == null ? "" : uri.getPath();
        if (path.startsWith("/tracking")) {
            trackingHits.add(request);
            return new HttpClientResponse(200, "", null);
        }
        return new HttpClientResponse(404, "", null);
    }

    public static <T> T as(JsonElement json, Class<T> type) {
        return json == null ? null : new Gson().fromJson(json, type);
    }
}
