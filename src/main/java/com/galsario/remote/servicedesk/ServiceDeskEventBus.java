/*
 * A process-wide singleton that keeps one WebSocket to the policy's address and turns its text
 * messages into listener calls. connect and disconnect keep a user count under the bus's lock. The
 * first connect builds the connection from the policy and the backend context, later connects only
 * count, and the socket closes when the count returns to zero. Status and message callbacks from
 * the transport update the connected flag and post each event to the main looper, where every
 * registered listener is called in turn.
 */
package com.galsario.remote.servicedesk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.json.FulongChannelJson;
import com.galsario.fulong.json.FulongSupportSessionJson;
import com.galsario.remote.AppContext;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.service.policy.PolicyHolder;
import com.galsario.remote.service.policy.PolicyInfo;
import com.galsario.remote.websocket.WebSocketConnection;
import com.galsario.remote.websocket.impl.netty.NettyWebSocketTransport;
import com.galsario.remote.websocket.service.WebSocketAddress;
import com.galsario.remote.websocket.service.WebSocketHandlerSet;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service-desk push events (channel, session, time, session-log and action messages) from the
 * policy's WebSocket, handed to the registered listeners on the main thread. connect/disconnect
 * are counted, so the socket stays open while any screen needs it.
 */
public final class ServiceDeskEventBus implements WebSocketHandlerSet.WebSocketListener, WebSocketHandlerSet.WebSocketStatusListener {

    public interface ServiceDeskEventListener {
        default void onWssConnected() {}

        default void onWssDisconnected() {}

        default void onChannelEvent(int id, String event, @Nullable FulongChannelJson channel) {}

        default void onSessionEvent(int id, int type, int newCId, int oldCId, @Nullable FulongSupportSessionJson session) {}

        default void onTimeChanged(int id, String time) {}

        default void onSessionLogUpdated(int sessionId, String logInfo) {}
    }

    private static final ServiceDeskEventBus INSTANCE = new ServiceDeskEventBus();
    private final Logger logger = LoggerFactory.getLogger("ST-ServiceDesk");
    /**
     * Copy-on-write, so dispatch on the main thread can iterate while listeners are added or
     * removed elsewhere.
     */
    private final CopyOnWriteArrayList<ServiceDeskEventListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    /** One transport (and its event-loop thread) for the app's life, connected while started. */
    private NettyWebSocketTransport transport;
    private boolean started;
    private int users;
    /**
     * Volatile because the transport callback writes it while isConnected may read it from another
     * thread.
     */
    private volatile boolean connected;

    public static ServiceDeskEventBus getInstance() {
        return INSTANCE;
    }

    public void addListener(ServiceDeskEventListener listener) {
        // Null and already registered listeners are ignored.
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(ServiceDeskEventListener listener) {
        listeners.remove(listener);
    }

    public boolean isConnected() {
        return connected;
    }

    public synchronized void connect(Context context) {
        // Every call is counted, even one that returns early below. The first caller always tries
        // to open the socket. Later callers skip only once started is true, so a call made after
        // an unavailable policy tries again.
        if (users++ > 0 && started) return;
        final PolicyHolder holder = PolicyManager.getInstance().getPolicyBean();
        final PolicyInfo policy = holder != null ? holder.getWebSocketPolicy() : null;
        final FulongContext fulong = ((AppContext) context.getApplicationContext()).getPolicyStore().get();
        if (policy == null || TextUtils.isEmpty(policy.webSocketAddress) || fulong == null) {
            logger.info("service-desk websocket not available");
            return;
        }
        // Created once and reused across connect and disconnect cycles; the bus acts as both its
        // message listener and its status listener.
        if (transport == null) {
            transport = new NettyWebSocketTransport();
            transport.setListeners(this, this);
        }
        started = true;
        // pingPong is scaled by 1000, so 30 gives 30000; a null pingPong gives 0.
        transport.connect(new WebSocketConnection.Builder()
                .setAddress(WebSocketAddress.Scheme.create(policy.webSocketAddress, WebSocketAddress.Scheme.Type.WSS))
                .setAuthorization(fulong.getAuthClient().getAuthorization())
                .setDeviceUuid(fulong.getDeviceUuid())
                .setUserAgent(fulong.getUserAgent())
                .setPingInterval(policy.pingPong != null ? policy.pingPong * 1000L : 0L)
                .setConnectionTimeout(15000)
                .setReadTimeout(0)
                .build());
    }

    public synchronized void disconnect(Context context) {
        // Each call takes one from the count. After two connects, the first disconnect leaves 1
        // and returns, and the second reaches 0 and closes. At a count of 0 the call still closes
        // the socket if it is started.
        if (users > 0 && --users > 0) return;
        if (started) {
            started = false;
            // transport is non-null here, because started is only set after it is created.
            transport.disconnect(true);
        }
    }

    public void sendSubscribe(String message) {
        send(message);
    }

    public void sendUnsubscribe(String message) {
        send(message);
    }

    private synchronized void send(String message) {
        // Messages sent while not both started and connected are dropped, not queued.
        if (started && connected) transport.send(message);
    }

    /**
     * Connection state is tracked through onStatusChanged, not through these callbacks.
     */
    @Override
    public void onOpen() {
    }

    @Override
    public void onClosed() {
    }

    @Override
    public boolean isBinaryMode() {
        return false;
    }

    @Override
    public void onStatusChanged(int newStatus, int errorCode) {
        final boolean now = newStatus == WebSocketHandlerSet.STATUS_CONNECTED;
        // Repeats of the current state are ignored. Statuses other than CONNECTED, DISCONNECTED
        // and IDLE also leave the state unchanged, so listeners hear only real connect and
        // disconnect changes.
        if (now == connected) return;
        if (!now && newStatus != WebSocketHandlerSet.STATUS_DISCONNECTED && newStatus != WebSocketHandlerSet.STATUS_IDLE) return;
        connected = now;
        // now is captured, so each posted batch reports the state at the time of its change even
        // if a later change is posted after it.
        mainHandler.post(() -> {
            for (ServiceDeskEventListener l : listeners) {
                if (now) l.onWssConnected(); else l.onWssDisconnected();
            }
        });
    }

    /**
     * Messages: {"event":"channel","id","kind","channel"}, {"event":"session","id","type","new_cid",
     * "old_cid","session"}, {"event":"time","id","time"}, {"event":"ss_log","id","log_info"}; others are ignored.
     */
    @Override
    public void onMessage(String message) {
        final JsonObject json;
        try {
            // Text that is not a JSON object throws here and is dropped.
            json = JsonParser.parseString(message).getAsJsonObject();
        } catch (Exception e) {
            return;
        }
        if (!json.has("event")) return;
        final String event = json.get("event").getAsString();
        // A message without an id gives 0.
        final int id = json.has("id") ? json.get("id").getAsInt() : 0;
        // Fields are read and Gson parses them inside the posted task, once per listener, so each
        // listener gets its own channel or session object.
        mainHandler.post(() -> {
            for (ServiceDeskEventListener l : listeners) {
                switch (event) {
                    case "channel":
                        l.onChannelEvent(id, json.get("kind").getAsString(), gson.fromJson(json.get("channel"), FulongChannelJson.class));
                        break;
                    case "session":
                        final FulongSupportSessionJson ss = gson.fromJson(json.get("session"), FulongSupportSessionJson.class);
                        l.onSessionEvent(id, json.get("type").getAsInt(), json.get("new_cid").getAsInt(), json.get("old_cid").getAsInt(), ss);
                        break;
                    case "time":
                        l.onTimeChanged(id, json.get("time").getAsString());
                        break;
                    case "ss_log":
                        l.onSessionLogUpdated(id, json.get("log_info").getAsString());
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
