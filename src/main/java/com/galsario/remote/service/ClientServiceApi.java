/*
 * Declares the operations a client uses to drive remote sessions: lifecycle calls by session id,
 * connector start, stop, retry and cancel by server or builder id, input delivery for keys, mouse,
 * commands and chat, lookups and counts, and listener registration. ClientServiceConnection
 * implements it by forwarding each call to the instance taken from the bound ClientService.
 * Callers can therefore hold one type whether or not the service is bound yet.
 */
package com.galsario.remote.service;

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

public interface ClientServiceApi {

    void initSession();

    void startSessionManager();

    void setSessionManagerOption(ClientService.ServiceOption option, int value);

    void doConnectorResume(long sid);

    void doConnectorResumeWith(ServerBean server, int type);

    void startSession(long sid);

    void stopSession(long sid);

    void pauseSession(long sid);

    void resumeSession(long sid);

    Session getSession(long sid);

    /**
     * ClientServiceConnection returns null from this lookup while no service is bound.
     */
    List<Session> getSessionList(String uuid, String cachedUuid, int category);

    /**
     * Returns a long identifying the started connector; through ClientServiceConnection the caller
     * gets 0 instead while unbound.
     */
    long doConnectorStart(ServerBean server, @NonNull SessionConfig option);

    SessionConfig getConnectorOption(long sid);

    ServerBean getConnectorServer(long sid);

    void doConnectorStop(ServerBean server, int category);

    void doConnectorStopById(long builderId);

    void doConnectorCancel(long builderId);

    void doConnectorRetry(long sid);

    int getSessionBuilderCount();

    int getSessionCount();

    /**
     * May be null; through ClientServiceConnection null also means that no service is bound yet.
     */
    @Nullable SessionAuth getSessionAuth(String deviceIdentifier);

    void doSendKdb(long sid, SessionKeyPacket kdp);

    void doSendCommand(long sid, SessionCmdBean scb);

    void doSendSessionChatMessage(long sid, String message);

    void doSendMouse(long sid, SessionMouseEvent sme);

    void doSessionRemove(long sid);

    void doSessionAction(long sid, SessionAction action);

    /**
     * Each register call has an unregister counterpart that takes the same listener object.
     */
    void registerBuilderListener(SessionBuilder.SessionBuilderCallback sessionBuilderCB);

    void unregisterBuilderListener(SessionBuilder.SessionBuilderCallback sessionBuilderCB);

    void registerClient(ClientService.ServiceStatusListener listener);

    void unregisterClient(ClientService.ServiceStatusListener listener);

    void registerSessionListener(ClientService.SessionEventListener listener);

    void unregisterSessionListener(ClientService.SessionEventListener listener);

    void setServiceEventListener(ServiceEventListener listener);

    void sendWSMessageText(String sessionMessage);

    void setFulongContextHolder(SessionSupplier holder);

    void setUpdatePreferenceCallback(ServiceCallback cb);
}
