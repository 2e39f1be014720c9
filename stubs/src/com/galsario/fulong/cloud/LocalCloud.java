// Stands in for the maker's cloud service (lookup, sign-in, computer directory, relay, favorites, vault, push, service desk): in-process, data from stubs/cloud/accounts.json.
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
    /** Host name the lookup hands out for the backend (setting "fulong.cloud.host"). */
    public static final String HOST = System.getProperty("fulong.cloud.host", "cloud.stand-in.invalid");
    /** 3: wrong credentials (the app's LoginResult maps it to an account error); 41401: no session. */
    public static final int ERR_ACCOUNT = 3, ERR_AUTH = 41401;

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
        if (instance != null && instance.pushServer != null) instance.pushServer.stop();
        instance = null;
    }

    private PushServer pushServer;

    /** The newest client the update server publishes; none (null) unless a test sets one. */
    public volatile com.galsario.fulong.json.FulongUpdateJson publishedUpdate;

    /** The push service, started on first use. */
    public synchronized PushServer push() {
        if (pushServer == null) {
            try {
                pushServer = new PushServer(this);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
        return pushServer;
    }

    /** Sends to the account's push connections when the push service runs; 0 when it does not. */
    synchronized int pushIfRunning(String email, String message) {
        return pushServer == null ? 0 : pushServer.push(email, message);
    }

    private ServiceDesk serviceDesk;

    /** The accounts' service desks (support sessions). */
    public synchronized ServiceDesk serviceDesk() {
        if (serviceDesk == null) serviceDesk = new ServiceDesk(this);
        return serviceDesk;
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

    /** The reset link for a known account, or null when no account has this email. */
    public com.galsario.fulong.json.FulongRestPassword resetPassword(String email) {
        JsonObject a = findAccount(email);
        if (a == null) return null;
        com.galsario.fulong.json.FulongRestPassword reset = new com.galsario.fulong.json.FulongRestPassword();
        reset.message = "reset link sent to " + a.get("email").getAsString();
        reset.resetUrl = "https://" + HOST + "/reset-password?email=" + java.net.URLEncoder.encode(a.get("email").getAsString());
        return reset;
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

    /**
     * Whether the computer with this uuid is online: one an account lists and whose streamer state
     * (extraInfo.srsState) the data does not give as 0, the rule the computer list follows too, or a
     * device that shows an SOS code.
     */
    public boolean isOnline(String uuid) {
        if (sosDevice(uuid) != null) return true;
        for (JsonElement a : data.getAsJsonArray("accounts")) {
            JsonArray list = a.getAsJsonObject().getAsJsonArray("computers");
            if (list == null) continue;
            for (JsonElement e : list) {
                JsonObject c = e.getAsJsonObject();
                if (c.has("devUUID") && c.get("devUUID").getAsString().equals(uuid)) {
                    com.galsario.fulong.json.FulongServerExtraInfoJson extra = as(c.get("extraInfo"), com.galsario.fulong.json.FulongServerExtraInfoJson.class);
                    return extra == null || extra.getSrsState() != 0;
                }
            }
        }
        return false;
    }

    /** How many invite templates (notes) an account may keep; a note list's "total" is what is left. */
    public static final int NOTE_LIMIT = 20;
    private final Map<String, java.util.List<com.galsario.fulong.json.FulongNoteJson>> notes = new ConcurrentHashMap<>();
    private final java.util.concurrent.atomic.AtomicInteger noteIds = new java.util.concurrent.atomic.AtomicInteger();

    /** The signed-in account's notes, newest first (a list to edit), or null for an unknown session. */
    public java.util.List<com.galsario.fulong.json.FulongNoteJson> notes(String token) {
        JsonObject a = account(token);
        return a == null ? null : notes.computeIfAbsent(a.get("email").getAsString(), k -> new java.util.concurrent.CopyOnWriteArrayList<>());
    }

    public int nextNoteId() {
        return noteIds.incrementAndGet();
    }

    /** The signed-in account's computer groups by id (an ordered map to edit), or null for an unknown session. */
    private final Map<String, Map<Integer, String>> groups = new ConcurrentHashMap<>();
    private final java.util.concurrent.atomic.AtomicInteger groupIds = new java.util.concurrent.atomic.AtomicInteger();

    public Map<Integer, String> groups(String token) {
        JsonObject a = account(token);
        return a == null ? null : groups.computeIfAbsent(a.get("email").getAsString(), k -> new java.util.concurrent.ConcurrentSkipListMap<>());
    }

    public int nextGroupId() {
        return groupIds.incrementAndGet();
    }

    /** The account's favorite computers and their version, starting from the data file's "favorites". */
    private final Map<String, Favorites> favorites = new ConcurrentHashMap<>();

    public static final class Favorites {
        public int version;
        public final java.util.LinkedHashSet<String> uuids = new java.util.LinkedHashSet<>();
    }

    public Favorites favorites(String token) {
        JsonObject a = account(token);
        if (a == null) return null;
        return favorites.computeIfAbsent(a.get("email").getAsString(), k -> {
            Favorites f = new Favorites();
            if (a.has("favorites")) for (JsonElement e : a.getAsJsonArray("favorites")) f.uuids.add(e.getAsString());
            return f;
        });
    }

    /**
     * A relay for the signed-in account's sessions: the stand-in's host with a fresh relay key; null
     * for an unknown session.
     */
    public com.galsario.fulong.json.FulongRelayInfoJson relay(String token) {
        if (account(token) == null) return null;
        com.galsario.fulong.json.FulongRelayInfoJson info = new com.galsario.fulong.json.FulongRelayInfoJson();
        info.relayInfo = new com.galsario.fulong.json.FulongRelayInfoJson.FulongRelayJson();
        info.relayInfo.fqdn = HOST;
        info.relayInfo.port = 443;
        info.relayInfo.relayKeySrc = UUID.randomUUID().toString();
        return info;
    }

    /** Public keys the account's devices registered (device uuid -> Base64 X.509 key). */
    private final Map<String, String> deviceKeys = new ConcurrentHashMap<>();

    public boolean registerDevice(String token, String deviceUuid, String publicKey) {
        JsonObject a = account(token);
        if (a == null || deviceUuid == null || publicKey == null) return false;
        deviceKeys.put(a.get("email").getAsString() + "/" + deviceUuid, publicKey);
        return true;
    }

    /**
     * The account's vault (the data file's "vault" list) for one device: the list encrypted with a
     * fresh AES-GCM key (Base64 of IV + ciphertext), the key encrypted for the device's registered
     * public key. Null when the device has no key or the account no vault.
     */
    public String[] vault(String token, String deviceUuid) throws Exception {
        JsonObject a = account(token);
        String key = a == null ? null : deviceKeys.get(a.get("email").getAsString() + "/" + deviceUuid);
        if (key == null || !a.has("vault")) return null;
        javax.crypto.KeyGenerator generator = javax.crypto.KeyGenerator.getInstance("AES");
        generator.init(256);
        javax.crypto.SecretKey aes = generator.generateKey();
        byte[] iv = new byte[12];
        new java.security.SecureRandom().nextBytes(iv);
        javax.crypto.Cipher gcm = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
        gcm.init(javax.crypto.Cipher.ENCRYPT_MODE, aes, new javax.crypto.spec.GCMParameterSpec(128, iv));
        byte[] body = gcm.doFinal(a.get("vault").toString().getBytes(StandardCharsets.UTF_8));
        byte[] secrets = java.nio.ByteBuffer.allocate(iv.length + body.length).put(iv).put(body).array();
        java.security.PublicKey publicKey = java.security.KeyFactory.getInstance("RSA")
                .generatePublic(new java.security.spec.X509EncodedKeySpec(java.util.Base64.getDecoder().decode(key)));
        javax.crypto.Cipher rsa = javax.crypto.Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
        rsa.init(javax.crypto.Cipher.ENCRYPT_MODE, publicKey);
        java.util.Base64.Encoder b64 = java.util.Base64.getEncoder();
        return new String[]{b64.encodeToString(rsa.doFinal(aes.getEncoded())), b64.encodeToString(secrets)};
    }

    /** Session reports sent by the signed-in accounts, newest last. */
    public final java.util.List<Map<String, String>> reports = new java.util.concurrent.CopyOnWriteArrayList<>();

    public void report(String token, Map<String, String> params) {
        if (account(token) != null) reports.add(params);
    }

    /** Logs the signed-in accounts uploaded, newest last: id, account, reason and the zip's file names. */
    public final java.util.List<Map<String, String>> logs = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Keeps an uploaded log zip of a signed-in account and answers its log id; null for an unknown session. */
    public String uploadLog(String token, byte[] zip, String reason) throws java.io.IOException {
        JsonObject a = account(token);
        if (a == null) return null;
        java.util.StringJoiner files = new java.util.StringJoiner(",");
        try (java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(new java.io.ByteArrayInputStream(zip))) {
            for (java.util.zip.ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) files.add(e.getName());
        }
        String id = "LOG-" + (logs.size() + 1);
        logs.add(Map.of("id", id, "account", a.get("email").getAsString(), "reason", reason, "files", files.toString()));
        return id;
    }

    /** A session the account holds (it is signed in), or null. */
    public String sessionOf(String email) {
        for (Map.Entry<String, String> e : sessions.entrySet()) {
            if (e.getValue().equalsIgnoreCase(String.valueOf(email))) return e.getKey();
        }
        return null;
    }

    /** Tracking hits received, newest last. */
    public final java.util.List<HttpClientRequest> trackingHits = new java.util.concurrent.CopyOnWriteArrayList<>();

    /**
     * Answers an HTTP request in-process, whatever host it names (lookup servers included): the
     * app's HTTP never reaches the network.
     */
    public HttpClientResponse http(HttpClientRequest request) {
        java.net.URI uri = java.net.URI.create(request.getUrl());
        String path = uri.getPath() == null ? "" : uri.getPath();
        if (path.startsWith("/tracking")) {
            trackingHits.add(request);
            return new HttpClientResponse(200, "", null);
        }
        if (path.startsWith("/v1/lookup") || path.startsWith("/v1/region")) {
            return new HttpClientResponse(200, lookup(path), null);
        }
        return new HttpClientResponse(404, "", null);
    }

    /** The lookup service: one region, "local", whose hosts are all the stand-in. */
    private static String lookup(String path) {
        JsonObject fqdn = new JsonObject();
        fqdn.addProperty("region_code", "local");
        fqdn.addProperty("region_name", "Local stand-in");
        for (String key : new String[]{"api", "api_relay", "api_premium", "web", "web_sos", "log"}) {
            fqdn.addProperty(key, "https://" + HOST);
        }
        fqdn.addProperty("api_websocket", "wss://" + HOST + "/ws");
        fqdn.addProperty("tracking_api", "https://" + HOST + "/tracking");
        fqdn.addProperty("tracking_cas", "https://" + HOST + "/tracking/cas");
        JsonObject region = new JsonObject();
        region.addProperty("region_code", "local");
        region.addProperty("region_name", "Local stand-in");
        region.add("fqdn", fqdn);
        JsonObject data = new JsonObject();
        if (path.startsWith("/v1/lookup")) {
            data.addProperty("recommended_region", "local");
            JsonArray list = new JsonArray();
            list.add(fqdn);
            data.add("region_fqdns", list);
        } else if (path.startsWith("/v1/regions")) {
            JsonArray list = new JsonArray();
            list.add(region);
            data.add("regions", list);
        } else {
            data = region;
        }
        JsonObject envelope = new JsonObject();
        envelope.addProperty("result", 20200);
        envelope.add("data", data);
        return envelope.toString();
    }

    /**
     * A device that shows an SOS code (the data file's "sosDevices"), by its code or its uuid; null
     * for an unknown one. The cloud names such a device by its code's name-based uuid, as the client
     * names a computer reached by a code (TokenUuidHelper).
     */
    public JsonObject sosDevice(String codeOrUuid) {
        JsonArray list = data.getAsJsonArray("sosDevices");
        if (list == null || codeOrUuid == null) return null;
        for (JsonElement e : list) {
            JsonObject d = e.getAsJsonObject().deepCopy();
            String code = d.get("code").getAsString();
            d.addProperty("devUUID", UUID.nameUUIDFromBytes(code.getBytes(StandardCharsets.UTF_8)).toString());
            if (codeOrUuid.equals(code) || codeOrUuid.equals(d.get("devUUID").getAsString())) return d;
        }
        return null;
    }

    public static <T> T as(JsonElement json, Class<T> type) {
        return json == null ? null : new Gson().fromJson(json, type);
    }
}
