// Stands in for the maker's cloud service desk (channels, support sessions, their logs and chat, PINs, permission requests, calling cards): in-process, seeded from each account's "service_desk" in stubs/cloud/accounts.json.
package com.galsario.fulong.cloud;

import com.galsario.fulong.json.FulongActionSSJson;
import com.galsario.fulong.json.FulongAssistantJson;
import com.galsario.fulong.json.FulongCallingCardJson;
import com.galsario.fulong.json.FulongCallingCardListJson;
import com.galsario.fulong.json.FulongChannelJson;
import com.galsario.fulong.json.FulongChannelListJson;
import com.galsario.fulong.json.FulongPermissionResultJson;
import com.galsario.fulong.json.FulongPinInfoJson;
import com.galsario.fulong.json.FulongRequestPermissionJson;
import com.galsario.fulong.json.FulongSSListJson;
import com.galsario.fulong.json.FulongSSServerInfoJson;
import com.galsario.fulong.json.FulongSupportSessionJson;
import com.galsario.fulong.json.FulongTechnicianJson;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One desk per account: its channels (with technicians and the account's permission bits), its
 * support sessions and each session's log. Session changes are pushed to the account's push
 * connections as {"event":"session",...}. The customer side is played by the data file: a session
 * with "grantsPermission" true accepts permission requests.
 */
public final class ServiceDesk {
    /** Codes the app maps: session not found, channel not found, illegal parameter. */
    public static final int ERR_SESSION = 41416, ERR_CHANNEL = 40402, ERR_PARAM = 40409;
    private static final int PAGE = 20;

    public static final class Result {
        public final int code;
        public final String message;
        public final Object data;

        Result(int code, String message, Object data) {
            this.code = code;
            this.message = message;
            this.data = data;
        }
    }

    private static Result ok(Object data) {
        return new Result(0, null, data);
    }

    private static Result error(int code, String message) {
        return new Result(code, message, null);
    }

    private static final class Desk {
        final String email;
        final JsonObject self;
        final List<FulongChannelJson> channels = new ArrayList<>();
        final List<FulongSupportSessionJson> sessions = new ArrayList<>();
        final List<FulongCallingCardJson> cards = new ArrayList<>();
        final Map<Integer, Integer> cardChannels = new ConcurrentHashMap<>();
        final Map<Integer, List<JsonObject>> logs = new ConcurrentHashMap<>();
        final Map<Integer, Boolean> grants = new ConcurrentHashMap<>();
        final Map<Integer, long[]> requests = new ConcurrentHashMap<>();
        int nextId = 1000;

        Desk(String email, JsonObject self) {
            this.email = email;
            this.self = self;
        }
    }

    private final LocalCloud cloud;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Desk> desks = new ConcurrentHashMap<>();

    ServiceDesk(LocalCloud cloud) {
        this.cloud = cloud;
    }

    /** ISO-8601 UTC with seconds, fixed width, so times compare as text. */
    private static final java.time.format.DateTimeFormatter TIME = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");

    static String now() {
        return TIME.format(OffsetDateTime.now(ZoneOffset.UTC));
    }

    private Desk desk(String token) {
        final JsonObject account = cloud.account(token);
        if (account == null) return null;
        final String email = account.get("email").getAsString();
        return desks.computeIfAbsent(email, k -> {
            final JsonObject data = account.has("service_desk") ? account.getAsJsonObject("service_desk") : new JsonObject();
            final JsonObject self = new JsonObject();
            self.addProperty("id", data.has("techId") ? data.get("techId").getAsInt() : 1);
            self.addProperty("email", email);
            self.addProperty("name", account.has("name") ? account.get("name").getAsString() : email);
            final Desk d = new Desk(email, self);
            if (data.has("channels")) {
                for (JsonElement e : data.getAsJsonArray("channels")) d.channels.add(gson.fromJson(e, FulongChannelJson.class));
            }
            if (data.has("cards")) {
                for (JsonElement e : data.getAsJsonArray("cards")) {
                    final FulongCallingCardJson c = gson.fromJson(e, FulongCallingCardJson.class);
                    d.cards.add(c);
                    d.cardChannels.put(c.id, e.getAsJsonObject().has("channelId") ? e.getAsJsonObject().get("channelId").getAsInt() : 0);
                    d.nextId = Math.max(d.nextId, c.id + 1);
                }
            }
            if (data.has("sessions")) {
                for (JsonElement e : data.getAsJsonArray("sessions")) {
                    final JsonObject o = e.getAsJsonObject();
                    final FulongSupportSessionJson s = gson.fromJson(o, FulongSupportSessionJson.class);
                    d.sessions.add(s);
                    d.nextId = Math.max(d.nextId, s.id + 1);
                    d.grants.put(s.id, o.has("grantsPermission") && o.get("grantsPermission").getAsBoolean());
                    final List<JsonObject> log = new ArrayList<>();
                    if (o.has("log")) for (JsonElement l : o.getAsJsonArray("log")) log.add(line(d, l.getAsJsonObject()));
                    d.logs.put(s.id, log);
                }
            }
            return d;
        });
    }

    private static JsonObject line(Desk d, JsonObject l) {
        final JsonObject o = l.deepCopy();
        o.addProperty("id", d.nextId++);
        if (!o.has("timestamp")) o.addProperty("timestamp", now());
        return o;
    }

    private static FulongSupportSessionJson find(Desk d, int id) {
        for (FulongSupportSessionJson s : d.sessions) if (s.id == id) return s;
        return null;
    }

    private static FulongChannelJson channel(Desk d, int id) {
        for (FulongChannelJson c : d.channels) if (c.id == id) return c;
        return null;
    }

    private static boolean open(FulongSupportSessionJson s) {
        return "open".equalsIgnoreCase(s.status);
    }

    private FulongChannelJson withCount(Desk d, FulongChannelJson c) {
        final FulongChannelJson copy = gson.fromJson(gson.toJson(c), FulongChannelJson.class);
        int count = 0;
        for (FulongSupportSessionJson s : d.sessions) if (open(s) && (c.special || s.channelId == c.id)) count++;
        copy.sessionCount = count;
        return copy;
    }

    public synchronized Result channels(String token) {
        final Desk d = desk(token);
        final FulongChannelListJson json = new FulongChannelListJson();
        json.channels = new ArrayList<>();
        for (FulongChannelJson c : d.channels) json.channels.add(withCount(d, c));
        return ok(json);
    }

    public synchronized Result channel(String token, int channelId) {
        final Desk d = desk(token);
        final FulongChannelJson c = channel(d, channelId);
        return c == null ? error(ERR_CHANNEL, "channel not found") : ok(withCount(d, c));
    }

    /** "home": every session; "private": the sessions of no channel; else one channel's. */
    public synchronized Result sessions(String token, String channelId) {
        final Desk d = desk(token);
        final boolean home = "home".equalsIgnoreCase(channelId);
        final int id = home ? -1 : "private".equalsIgnoreCase(channelId) ? 0 : parse(channelId);
        if (!home && id != 0 && channel(d, id) == null) return error(ERR_CHANNEL, "channel not found");
        final FulongSSListJson json = new FulongSSListJson();
        json.sessions = new ArrayList<>();
        for (FulongSupportSessionJson s : d.sessions) {
            if (!"deleted".equalsIgnoreCase(s.status) && (home || s.channelId == id)) json.sessions.add(s);
        }
        json.channels = new ArrayList<>();
        for (FulongChannelJson c : d.channels) json.channels.add(withCount(d, c));
        return ok(json);
    }

    private static int parse(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -2;
        }
    }

    public synchronized Result session(String token, int sessionId) {
        final FulongSupportSessionJson s = find(desk(token), sessionId);
        return s == null ? error(ERR_SESSION, "session not found") : ok(s);
    }

    public synchronized Result serverInfo(String token, int sessionId) {
        final FulongSupportSessionJson s = find(desk(token), sessionId);
        if (s == null) return error(ERR_SESSION, "session not found");
        final FulongSSServerInfoJson json = new FulongSSServerInfoJson();
        json.name = s.serverName;
        json.osVersion = s.serverOs;
        json.onlineSince = s.onlineSince;
        json.offlineSince = s.offlineSince;
        if (s.connectedSince != null) {
            json.lastSessions = new FulongSSServerInfoJson.LastSessions();
            json.lastSessions.remote = new FulongSSServerInfoJson.LastSessions.Session();
            json.lastSessions.remote.connectedAt = s.connectedSince;
        }
        return ok(json);
    }

    public synchronized Result create(String token, String channelId, String name) {
        final Desk d = desk(token);
        if (name == null || name.trim().isEmpty()) return error(ERR_PARAM, "name is empty");
        final int cid = parse(channelId);
        if (cid != 0 && channel(d, cid) == null) return error(ERR_CHANNEL, "channel not found");
        final FulongSupportSessionJson s = new FulongSupportSessionJson();
        s.id = d.nextId++;
        s.channelId = cid;
        s.name = name.trim();
        s.status = "open";
        s.createdAt = s.statusSince = s.updatedAt = now();
        s.expiresAt = TIME.format(OffsetDateTime.now(ZoneOffset.UTC).plusDays(1));
        s.createdBy = d.email;
        s.code = String.format(java.util.Locale.ROOT, "%09d", random.nextInt(1_000_000_000));
        s.supportPortalLink = "https://" + LocalCloud.HOST + "/ss/" + s.code;
        d.sessions.add(s);
        d.logs.put(s.id, new ArrayList<>());
        d.grants.put(s.id, false);
        log(d, s, "create", s.name);
        return ok(changed(d, "create", s, 0, cid));
    }

    /** A fresh PIN (valid 10 minutes) with which the customer joins the session of this code. */
    public synchronized Result pin(String token, String category, String code) {
        final Desk d = desk(token);
        FulongSupportSessionJson s = null;
        for (FulongSupportSessionJson x : d.sessions) if (x.code != null && x.code.equals(code)) s = x;
        if (s == null || !open(s)) return error(ERR_SESSION, "session not found");
        final FulongPinInfoJson json = new FulongPinInfoJson();
        json.pinCode = String.format(java.util.Locale.ROOT, "%06d", random.nextInt(1_000_000));
        json.pinTtl = 600;
        json.pinUrl = s.supportPortalLink;
        return ok(json);
    }

    /** Actions: update_info, add_comment, rename, request (take), cancel, close, assign, add_technicians. */
    public synchronized Result action(String token, int sessionId, String action, Object argument) {
        final Desk d = desk(token);
        final FulongSupportSessionJson s = find(d, sessionId);
        if (s == null || "deleted".equalsIgnoreCase(s.status)) return error(ERR_SESSION, "session not found");
        final int oldChannel = s.channelId;
        String result;
        switch (action) {
            case "update_info":
                result = "update";
                break;
            case "add_comment":
            case "rename":
                if ("rename".equals(action)) {
                    if (argument == null || argument.toString().trim().isEmpty()) return error(ERR_PARAM, "name is empty");
                    s.name = argument.toString().trim();
                } else {
                    s.comment = argument == null ? null : argument.toString();
                }
                result = "update";
                break;
            case "request":
                if (!open(s)) return error(ERR_PARAM, "session is not open");
                assign(s, d.self);
                result = "take";
                break;
            case "cancel":
                setStatus(s, "deleted");
                result = "delete";
                break;
            case "close":
                setStatus(s, "closed");
                result = "close";
                break;
            case "assign": {
                final String[] parts = String.valueOf(argument).split(":");
                final int cid = parse(parts[0]);
                final FulongChannelJson c = channel(d, cid);
                if (c == null && cid != 0) return error(ERR_CHANNEL, "channel not found");
                final JsonObject tech = technician(d, c, parts.length > 1 ? parse(parts[1]) : 0);
                s.channelId = cid;
                if (tech != null) assign(s, tech);
                result = "transfer";
                break;
            }
            case "add_technicians": {
                final FulongAssistantJson a = (FulongAssistantJson) argument;
                final FulongChannelJson c = channel(d, s.channelId);
                final JsonObject t1 = technician(d, c, a.id1), t2 = technician(d, c, a.id2);
                s.assistant1Id = a.id1;
                s.assistant1Mode = a.mode1;
                s.assistant1Email = t1 == null ? null : t1.get("email").getAsString();
                s.assistant1Name = t1 == null ? null : t1.get("name").getAsString();
                s.assistant2Id = a.id2;
                s.assistant2Mode = a.mode2;
                s.assistant2Email = t2 == null ? null : t2.get("email").getAsString();
                s.assistant2Name = t2 == null ? null : t2.get("name").getAsString();
                result = "assist";
                break;
            }
            default:
                return error(ERR_PARAM, "unknown action " + action);
        }
        s.updatedAt = now();
        log(d, s, action, argument == null ? "" : String.valueOf(argument));
        return ok(changed(d, result, s, oldChannel, s.channelId));
    }

    private static void setStatus(FulongSupportSessionJson s, String status) {
        s.status = status;
        s.statusSince = now();
    }

    private static void assign(FulongSupportSessionJson s, JsonObject tech) {
        s.assigneeId = tech.get("id").getAsInt();
        s.assigneeEmail = tech.get("email").getAsString();
        s.assigneeName = tech.get("name").getAsString();
        s.assignedAt = now();
    }

    /** A technician of the channel (or the account itself) by id; null for 0 or an unknown id. */
    private JsonObject technician(Desk d, FulongChannelJson c, int id) {
        if (id == 0) return null;
        if (d.self.get("id").getAsInt() == id) return d.self;
        if (c != null && c.technicians != null) {
            for (FulongTechnicianJson t : c.technicians) if (t.id == id) return gson.toJsonTree(t).getAsJsonObject();
        }
        return null;
    }

    private FulongActionSSJson changed(Desk d, String action, FulongSupportSessionJson s, int oldChannel, int newChannel) {
        final FulongActionSSJson json = new FulongActionSSJson();
        json.action = action;
        json.supportSession = s;
        final JsonObject event = new JsonObject();
        event.addProperty("event", "session");
        event.addProperty("id", s.id);
        event.addProperty("type", "create".equals(action) ? 0 : "delete".equals(action) ? 1 : 2);
        event.addProperty("new_cid", newChannel);
        event.addProperty("old_cid", oldChannel);
        event.add("session", gson.toJsonTree(s));
        cloud.pushIfRunning(d.email, event.toString());
        return json;
    }

    private void log(Desk d, FulongSupportSessionJson s, String title, String content) {
        final JsonObject l = new JsonObject();
        l.addProperty("title", title);
        l.addProperty("content", content);
        final List<JsonObject> lines = d.logs.computeIfAbsent(s.id, k -> new ArrayList<>());
        final String previous = lines.isEmpty() ? "" : lines.get(lines.size() - 1).get("timestamp").getAsString();
        final JsonObject added = line(d, l);
        // Each line is later than the one before, so "lines after <time>" never skips one.
        if (!previous.isEmpty() && added.get("timestamp").getAsString().compareTo(previous) <= 0) {
            added.addProperty("timestamp", TIME.format(OffsetDateTime.parse(previous).withOffsetSameInstant(ZoneOffset.UTC).plusSeconds(1)));
        }
        lines.add(added);
        final JsonObject event = new JsonObject();
        event.addProperty("event", "ss_log");
        event.addProperty("id", s.id);
        event.addProperty("log_info", previous);
        cloud.pushIfRunning(d.email, event.toString());
    }

    /**
     * A page of the log, newest first. type 0: lines before endLogTime (older, direction 2);
     * otherwise lines after startLogTime (newer, direction 1), the whole log when it is empty.
     */
    public synchronized Result log(String token, int sessionId, int type, String startLogTime, String endLogTime,
                                   String sessionUid, long draw) {
        final Desk d = desk(token);
        final FulongSupportSessionJson s = find(d, sessionId);
        if (s == null) return error(ERR_SESSION, "session not found");
        final List<JsonObject> all = d.logs.getOrDefault(sessionId, new ArrayList<>());
        final List<JsonObject> picked = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0; i--) {
            final String t = all.get(i).get("timestamp").getAsString();
            final boolean take = type == 0
                    ? (endLogTime == null || endLogTime.isEmpty() || t.compareTo(endLogTime) < 0)
                    : (startLogTime == null || startLogTime.isEmpty() || t.compareTo(startLogTime) > 0);
            if (take) picked.add(all.get(i));
        }
        final JsonArray messages = new JsonArray();
        for (int i = 0; i < Math.min(PAGE, picked.size()); i++) messages.add(picked.get(i));
        final JsonObject history = new JsonObject();
        history.add("messages", messages);
        history.addProperty("more", picked.size() > PAGE);
        final JsonObject json = new JsonObject();
        json.add("history", history);
        json.addProperty("direction", type == 0 ? 2 : 1);
        json.addProperty("draw", draw + 1);
        json.addProperty("startId", all.isEmpty() ? 0 : all.get(all.size() - 1).get("id").getAsLong());
        json.addProperty("sessionUid", sessionUid == null || sessionUid.isEmpty() ? s.code : sessionUid);
        return ok(json);
    }

    /**
     * send: a chat line to the customer; invite: the support link, signed with the alias; comment:
     * a note in the log; status: chat status flags (a JSON object). send and invite answer
     * {"sent": lines (errorCode 90001 = delivered), "history": the chat, newest first}.
     */
    public synchronized Result chat(String token, int sessionId, String action, String text, String extra) {
        final Desk d = desk(token);
        final FulongSupportSessionJson s = find(d, sessionId);
        if (s == null) return error(ERR_SESSION, "session not found");
        switch (action) {
            case "status":
                try {
                    JsonParser.parseString(text).getAsJsonObject();
                } catch (RuntimeException e) {
                    return error(ERR_PARAM, "status is not a JSON object");
                }
                return ok(new JsonObject());
            case "comment":
                if (text == null || text.isEmpty()) return error(ERR_PARAM, "comment is empty");
                log(d, s, "comment", text);
                return ok(new JsonObject());
            case "send":
            case "invite": {
                if (!open(s)) return error(ERR_PARAM, "session is not open");
                final String content = "invite".equals(action) ? (extra == null || extra.isEmpty() ? "" : extra + ": ") + text : text;
                if (content == null || content.trim().isEmpty()) return error(ERR_PARAM, "message is empty");
                final JsonObject l = new JsonObject();
                l.addProperty("title", "chat");
                l.addProperty("content", content);
                l.addProperty("s1Text", d.email);
                l.addProperty("errorCode", 90001);
                log(d, s, "chat", content);
                final JsonObject sent = line(d, l);
                final JsonArray sentList = new JsonArray();
                sentList.add(sent);
                final JsonArray history = new JsonArray();
                final List<JsonObject> all = d.logs.get(sessionId);
                for (int i = all.size() - 1; i >= 0; i--) {
                    if ("chat".equals(all.get(i).get("title").getAsString())) history.add(all.get(i));
                }
                final JsonObject json = new JsonObject();
                json.add("sent", page(sentList));
                json.add("history", page(history));
                return ok(json);
            }
            default:
                return error(ERR_PARAM, "unknown chat action " + action);
        }
    }

    private static JsonObject page(JsonArray messages) {
        final JsonObject o = new JsonObject();
        o.add("messages", messages);
        o.addProperty("more", false);
        return o;
    }

    /** The calling cards of a channel ("home": all of them). */
    public synchronized Result cards(String token, String channelId) {
        final Desk d = desk(token);
        final FulongCallingCardListJson json = new FulongCallingCardListJson();
        json.cards = new ArrayList<>();
        for (FulongCallingCardJson c : d.cards) {
            if ("home".equalsIgnoreCase(channelId) || String.valueOf(d.cardChannels.get(c.id)).equals(channelId)) json.cards.add(c);
        }
        return ok(json);
    }

    public synchronized Result createCard(String token, String channelId, String name, String download, String assigneeId) {
        final Desk d = desk(token);
        if (name == null || name.trim().isEmpty()) return error(ERR_PARAM, "name is empty");
        final int cid = parse(channelId);
        final FulongChannelJson channel = channel(d, cid);
        if (channel == null) return error(ERR_CHANNEL, "channel not found");
        final FulongCallingCardJson c = new FulongCallingCardJson();
        c.id = d.nextId++;
        c.name = name.trim();
        c.download = download;
        c.link = "https://" + LocalCloud.HOST + "/card/" + c.id;
        c.supportLink = c.link + "/support";
        setTech(d, channel, c, assigneeId);
        c.updatedAt = now();
        d.cards.add(c);
        d.cardChannels.put(c.id, cid);
        return ok(c);
    }

    /** Changes what is given: name, download name, technician; status 1 suspends, 0 resumes. */
    public synchronized Result updateCard(String token, String cardId, String name, String download, String techId, Integer status) {
        final Desk d = desk(token);
        final FulongCallingCardJson c = card(d, parse(cardId));
        if (c == null) return error(ERR_SESSION, "card not found");
        if (name != null) {
            if (name.trim().isEmpty()) return error(ERR_PARAM, "name is empty");
            c.name = name.trim();
        }
        if (download != null) c.download = download;
        if (techId != null) setTech(d, channel(d, d.cardChannels.getOrDefault(c.id, 0)), c, techId);
        if (status != null) c.suspended = status == 1;
        c.updatedAt = now();
        return ok(c);
    }

    public synchronized Result deleteCard(String token, String cardId) {
        final Desk d = desk(token);
        final FulongCallingCardJson c = card(d, parse(cardId));
        if (c == null) return error(ERR_SESSION, "card not found");
        d.cards.remove(c);
        d.cardChannels.remove(c.id);
        return ok(null);
    }

    private static FulongCallingCardJson card(Desk d, int id) {
        for (FulongCallingCardJson c : d.cards) if (c.id == id) return c;
        return null;
    }

    private void setTech(Desk d, FulongChannelJson channel, FulongCallingCardJson c, String techId) {
        final JsonObject tech = technician(d, channel, techId == null ? 0 : parse(techId));
        c.techId = tech == null ? 0 : tech.get("id").getAsInt();
        c.techName = tech == null ? null : tech.get("name").getAsString();
        c.techDomain = tech == null || !tech.has("group") ? null : tech.get("group").getAsString();
    }

    public synchronized Result requestPermission(String token, int sessionId, long permission) {
        final Desk d = desk(token);
        final FulongSupportSessionJson s = find(d, sessionId);
        if (s == null) return error(ERR_SESSION, "session not found");
        final int id = d.nextId++;
        final boolean granted = Boolean.TRUE.equals(d.grants.get(sessionId));
        d.requests.put(id, new long[]{sessionId, permission, granted ? 1 : 0});
        s.requestingPermissionId = id;
        if (granted) {
            s.acquiredPermission = (s.acquiredPermission == null ? 0L : s.acquiredPermission) | permission;
        }
        s.updatedAt = now();
        final FulongRequestPermissionJson json = new FulongRequestPermissionJson();
        json.requestPermissionId = id;
        return ok(json);
    }

    /** result 1: granted, 0: not answered (yet). */
    public synchronized Result permissionResult(String token, int sessionId, int requestId) {
        final long[] r = desk(token).requests.get(requestId);
        if (r == null || r[0] != sessionId) return error(ERR_SESSION, "request not found");
        final FulongPermissionResultJson json = new FulongPermissionResultJson();
        json.result = (int) r[2];
        json.requestedAt = now();
        return ok(json);
    }
}
