/*
 * Lets a screen call the session service through ClientServiceApi both before and after binding.
 * bindClientService starts the bind, and onServiceConnected stores the instance taken from
 * ClientService.LocalBinder. It then replays queued lifecycle requests and only then tells the
 * subclass. While unbound, initSession, startSessionManager and the start, stop, pause and resume
 * calls record pending flags and ids for that replay. Every other call is dropped with a warning,
 * and queries return null or 0.
 */
package com.galsario.remote.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.SessionSupplier;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionAction;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.bean.SessionMouseEvent;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SessionAuth;
import com.galsario.remote.session.builder.SessionBuilder;
import com.galsario.remote.session.input.key.SessionKeyPacket;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ClientServiceConnection implements ServiceConnection, ClientServiceApi {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Main");
    /**
     * Non-null only between onServiceConnected and a disconnect or unbind; every method tests it
     * to choose between forwarding and queuing or dropping.
     */
    private ClientServiceApi clientService;

    /**
     * Pending lifecycle requests made while unbound. Each kind has one flag and at most one id, so
     * a later request of the same kind replaces the earlier id: start(3) then start(4) replays
     * only start(4).
     */
    protected boolean pendingStartManager = false;
    protected boolean pendingInit = false;
    protected boolean pendingStart = false;
    protected boolean pendingStop = false;
    protected boolean pendingPause = false;
    protected boolean pendingFlag = false;
    protected boolean pendingResume = false;
    /**
     * Holds the id given to setActiveSession; it is not part of the replay on connect.
     */
    protected Long pendingSessionId;
    protected Long pendingStartId;
    protected Long pendingPauseId;
    protected Long pendingResumeId;
    protected Long pendingStopId;
    protected Integer pendingOption;

    public static final String BIND_ACTION = "com.galsario.reomte.client.BIND";


    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The cast requires the binder to be a ClientService.LocalBinder; any other IBinder throws
        // ClassCastException here.
        clientService = ((ClientService.LocalBinder) service).getService();

        /*
         * Service is bound, flush pending actions
         */
        if (pendingStartManager) {
            // Each replay calls this class's own method, which now forwards because clientService
            // is set, and clears its flag. The order is manager, init, start, stop, resume, pause,
            // so a queued start and stop of one session replay as start then stop.
            startSessionManager();
        }
        if (pendingInit) {
            initSession();
        }
        if (pendingStart && pendingStartId != null) {
            startSession(pendingStartId);
        }
        if (pendingStop && pendingStopId != null) {
            stopSession(pendingStopId);
        }
        if (pendingResume && pendingResumeId != null) {
            resumeSession(pendingResumeId);
        }
        if (pendingPause && pendingPauseId != null) {
            pauseSession(pendingPauseId);
        }
        // The subclass hook runs after the replay, so by then the queued requests have already
        // reached the service.
        onClientServiceConnected(clientService);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        LOG.info("");
        // The subclass gets the lost instance before it is cleared; later lifecycle calls queue
        // again until the next connection.
        onClientServiceDisconnected(clientService);
        clientService = null;
    }

    /** The session this screen works with; set before it is started. */
    public void setActiveSession(long sid) {
        pendingSessionId = sid;
    }

    @Nullable
    public Long getActiveSession() {
        return pendingSessionId;
    }

    public final void bindClientService(Context context) {
        LOG.trace("");
        Intent i = new Intent(context, ClientService.class);
        // BIND_AUTO_CREATE lets the system create ClientService if it is not running; the
        // connection callback arrives later, so calls made in between take the pending paths.
        context.bindService(i, this, Context.BIND_AUTO_CREATE);
    }

    public final void unbindClientService(Context context) {
        // The hook receives the current instance, which is null if the service never connected or
        // has already disconnected.
        unbindClientApi(clientService);
        try {
            // unbindService throws IllegalArgumentException when this connection is not
            // registered, for example on a second unbind; that case is ignored.
            context.unbindService(this);
        } catch (IllegalArgumentException ignore) {

        }
        // Once cleared, later calls queue or drop instead of reaching the unbound service.
        clientService = null;
    }

    /**
     * Subclass hooks: the unbind hook runs before unbindService, the connect hook after queued
     * requests are replayed, and the disconnect hook before the reference is dropped.
     */
    public abstract void unbindClientApi(ClientServiceApi clientService);

    public abstract void onClientServiceConnected(ClientServiceApi clientService);

    public abstract void onClientServiceDisconnected(ClientServiceApi clientService);

    @Override
    public final void initSession() {
        // Bound: forward and clear any queued init. Unbound: queue it, and repeated calls still
        // replay a single initSession.
        if (clientService != null) {
            clientService.initSession();
            pendingInit = false;
        } else {
            pendingInit = true;
        }
    }

    @Override
    public final void startSessionManager() {
        // Uses the same forward-or-queue rule as initSession and is replayed first on connect.
        if (clientService != null) {
            clientService.startSessionManager();
            pendingStartManager = false;
        } else {
            pendingStartManager = true;
        }
    }

    @Override
    public final void setSessionManagerOption(ClientService.ServiceOption option, int value) {
        if (clientService != null) {
            // Option changes are not queued, so a call before binding is lost apart from the log
            // line.
            clientService.setSessionManagerOption(option, value);
        } else {
            LOG.warn("setSessionManagerOption, Service haven't bind yet");
        }
    }

    @Override
    public final void doConnectorResume(long sid) {
        if (clientService != null) {
            clientService.doConnectorResume(sid);
        } else {
            LOG.warn("doConnectorResume, Service haven't bind yet");
        }
    }

    @Override
    public final void doConnectorResumeWith(ServerBean server, int type) {
        if (clientService != null) {
            clientService.doConnectorResumeWith(server, type);
        } else {
            LOG.warn("doConnectorResume, Service haven't bind yet");
        }
    }

    @Override
    public final void startSession(long sid) {
        // A successful forward also drops any queued start, so a stale id cannot replay on the
        // next connect.
        if (clientService != null) {
            clientService.startSession(sid);
            pendingStart = false;
            pendingStartId = null;
        } else {
            LOG.warn("doSessionStart, Service haven't bind yet");
            // Example while unbound: stopSession(5) then startSession(5) leaves only start(5)
            // queued. stopSession(5) then startSession(7) keeps both and replays start(7) before
            // stop(5).
            pendingStart = true;
            pendingStartId = sid;
            // A start while unbound cancels a pending stop of the same session together with its id.
            if (pendingStop && pendingStopId != null && pendingStopId == sid) {
                pendingStop = false;
                pendingStopId = null;
            }
        }
    }

    @Override
    public final void stopSession(long sid) {
        if (clientService != null) {
            clientService.stopSession(sid);
            pendingStop = false;
            pendingStopId = null;
        } else {
            LOG.warn("doSessionStop, Service haven't bind yet");
            // A stop queued while unbound does not cancel a queued start of the same session; both
            // replay, start first.
            pendingStop = true;
            pendingStopId = sid;
        }
    }

    @Override
    public final void pauseSession(long sid) {
        if (clientService != null) {
            clientService.pauseSession(sid);
            pendingPause = false;
            pendingPauseId = null;
        } else {
            LOG.warn("doSessionPause, Service haven't bind yet");
            pendingPause = true;
            pendingPauseId = sid;
            // Pause and resume cancel each other while unbound, so only the latest of the two
            // replays. Here the resume id is kept, but the replay checks the flag as well as the
            // id.
            pendingResume = false;
        }
    }

    @Override
    public void resumeSession(long sid) {
        if (clientService != null) {
            clientService.resumeSession(sid);
            pendingResume = false;
            pendingResumeId = null;
        } else {
            LOG.warn("doSessionResume, Service haven't bind yet");
            pendingResume = true;
            pendingResumeId = sid;
            // Clearing both the pause flag and its id drops any queued pause.
            pendingPause = false;
            pendingPauseId = null;
        }

    }

    @Override
    public final Session getSession(long sid) {
        if (clientService != null) {
            // Returns null while unbound, so a valid id still yields no session before binding.
            return clientService.getSession(sid);
        }
        LOG.warn("getSession, Service haven't bind yet");
        return null;
    }

    @Override
    public List<Session> getSessionList(String uuid, String cachedUuid, int category) {
        if (clientService != null) {
            return clientService.getSessionList(uuid, cachedUuid, category);
        }
        LOG.warn("getSession, Service haven't bind yet");
        return null;
    }

    @Override
    public final long doConnectorStart(ServerBean server, @NonNull SessionConfig option) {
        if (clientService != null) {
            return clientService.doConnectorStart(server, option);
        } else {
            LOG.warn("doConnectorStart, Service haven't bind yet");
        }
        // While unbound the caller gets 0 instead of an id from the service.
        return 0;
    }

    @Override
    public final void setFulongContextHolder(SessionSupplier holder) {
        if (clientService != null) {
            clientService.setFulongContextHolder(holder);
        } else {
            LOG.warn("setFulongContextHolder, Service haven't bind yet");
        }
    }

    @Override
    public final SessionConfig getConnectorOption(long sid) {
        if (clientService != null) {
            return clientService.getConnectorOption(sid);
        } else {
            LOG.warn("getConnectorOption, Service haven't bind yet");
        }
        return null;
    }

    @Override
    public final ServerBean getConnectorServer(long sid) {
        if (clientService != null) {
            return clientService.getConnectorServer(sid);
        } else {
            LOG.warn("getConnectorServer, Service haven't bind yet");
        }
        return null;
    }

    @Override
    public final void doConnectorStop(ServerBean server, int category) {
        if (clientService != null) {
            clientService.doConnectorStop(server, category);
        } else {
            LOG.warn("doConnectorStop, Service haven't bind yet");
        }
    }

    @Override
    public void doConnectorStopById(long builderId) {
        if (clientService != null) {
            clientService.doConnectorStopById(builderId);
        } else {
            LOG.warn("doConnectorStop, Service haven't bind yet");
        }
    }

    @Override
    public void doConnectorCancel(long builderId) {
        if (clientService != null) {
            // Cancel is dropped silently when unbound, without the warning the other calls log.
            clientService.doConnectorCancel(builderId);
        }
    }

    @Override
    public final void doConnectorRetry(long sid) {
        if (clientService != null) {
            clientService.doConnectorRetry(sid);
        } else {
            LOG.warn("doConnectorRetry, Service haven't bind yet");
        }
    }

    @Override
    public int getSessionBuilderCount() {
        // Counts read 0 while unbound, so a 0 alone does not show whether the service is
        // connected.
        int cnt = 0;
        if (clientService != null) {
            cnt = clientService.getSessionBuilderCount();
        } else {
            LOG.warn("getSessionBuilderCnt, Service haven't bind yet");
        }
        return cnt;
    }

    @Override
    public int getSessionCount() {
        int cnt = 0;
        if (clientService != null) {
            cnt = clientService.getSessionCount();
        } else {
            LOG.warn("getSessionCnt, Service haven't bind yet");
        }
        return cnt;
    }

    @Override
    @Nullable
    public SessionAuth getSessionAuth(String deviceIdentifier) {
        // null here can mean either no auth for the identifier or no bound service.
        if (clientService != null) {
            return clientService.getSessionAuth(deviceIdentifier);
        }
        LOG.warn("getSessionAuth, Service haven't bind yet");
        return null;
    }

    @Override
    public final void doSendKdb(long sid, SessionKeyPacket kdp) {
        // Input is not buffered: keys, commands, chat and mouse events sent before binding are
        // discarded.
        if (clientService != null) {
            clientService.doSendKdb(sid, kdp);
        } else {
            LOG.warn("doSendKdb, Service haven't bind yet");
        }
    }

    @Override
    public final void doSendCommand(long sid, SessionCmdBean scb) {
        if (clientService != null) {
            clientService.doSendCommand(sid, scb);
        } else {
            LOG.warn("doSendCommand, Service haven't bind yet");
        }
    }

    @Override
    public void doSendSessionChatMessage(long sid, String message) {
        if (clientService != null) {
            clientService.doSendSessionChatMessage(sid, message);
        } else {
            LOG.warn("doSendSessionChatMessage, Service haven't bind yet");
        }
    }

    @Override
    public final void doSendMouse(long sid, SessionMouseEvent sme) {
        if (clientService != null) {
            clientService.doSendMouse(sid, sme);
        } else {
            LOG.warn("doSendMouse, Service haven't bind yet");
        }
    }

    @Override
    public void doSessionRemove(long sid) {
        if (clientService != null) {
            clientService.doSessionRemove(sid);
        } else {
            LOG.warn("doSessionRemove, Service haven't bind yet");
        }
    }

    @Override
    public void doSessionAction(long sid, SessionAction action) {
        if (clientService != null) {
            clientService.doSessionAction(sid, action);
        } else {
            LOG.warn("doSessionAction, Service haven't bind yet");
        }
    }

    @Override
    public final void registerBuilderListener(SessionBuilder.SessionBuilderCallback sessionBuilderCB) {
        // Registration is not queued either, so listeners registered before
        // onClientServiceConnected never reach the service.
        if (clientService != null) {
            clientService.registerBuilderListener(sessionBuilderCB);
        } else {
            LOG.warn("registerBuilderListener, Service haven't bind yet");
        }
    }

    @Override
    public final void unregisterBuilderListener(SessionBuilder.SessionBuilderCallback sessionBuilderCB) {
        if (clientService != null) {
            clientService.unregisterBuilderListener(sessionBuilderCB);
        } else {
            LOG.warn("unregisterBuilderListener, Service haven't bind yet");
        }
    }

    @Override
    public final void registerClient(ClientService.ServiceStatusListener listener) {
        if (clientService != null) {
            clientService.registerClient(listener);
        } else {
            LOG.warn("registerClient, Service haven't bind yet");
        }
    }

    @Override
    public final void unregisterClient(ClientService.ServiceStatusListener listener) {
        if (clientService != null) {
            clientService.unregisterClient(listener);
        } else {
            LOG.warn("unregisterClient, Service haven't bind yet");
        }
    }

    @Override
    public final void registerSessionListener(ClientService.SessionEventListener listener) {
        if (clientService != null) {
            clientService.registerSessionListener(listener);
        } else {
            LOG.warn("registerSessionListener, Service haven't bind yet");
        }
    }

    @Override
    public final void unregisterSessionListener(ClientService.SessionEventListener listener) {
        if (clientService != null) {
            clientService.unregisterSessionListener(listener);
        } else {
            LOG.warn("unregisterSessionListener, Service haven't bind yet");
        }
    }

    @Override
    public void setServiceEventListener(ServiceEventListener listener) {
        if (clientService != null) {
            clientService.setServiceEventListener(listener);
        } else {
            LOG.warn("setServiceEventListener, Service haven't bind yet");
        }
    }

    @Override
    public void sendWSMessageText(String sessionMessage) {
        if (clientService != null) {
            clientService.sendWSMessageText(sessionMessage);
        } else {
            LOG.warn("sendWSMessage, Service haven't bind yet");
        }
    }

    @Override
    public void setUpdatePreferenceCallback(ServiceCallback cb) {
        if (clientService != null) {
            clientService.setUpdatePreferenceCallback(cb);
        } else {
            LOG.warn("setUpdatePreferenceCallback, Service haven't bind yet");
        }
    }
}
