/*
 * Callback contract through which the hosting Android Service reports its own lifecycle, each
 * session's prepare, connect, pause, resume, disconnect and end events, status changes, quit
 * requests and newly built sessions. attach is the call that hands over the Service instance.
 */
package com.galsario.remote.service;

import android.app.Service;

import com.galsario.remote.session.builder.Session;

public interface MainServiceControl {
    ///////////////////////////////Service Lifecycle////////////////////////////////
    void attach(Service service);

    void onServiceStarted();

    //////////////////////////////Session Lifecycle/////////////////////////////////
    void onPrepare(long sessionId);

    void onConnect(long sessionId);

    void onStop();

    void onDisconnect(long sessionId);

    void onEnd(long sessionId);

    void onPause(long sessionId);

    void onResume(long sessionId);

    void onDestroy();

    void onStatusChanged(ClientService.ServiceStatus status);

    void onQuitRequested(boolean quitByUser);

    void onSessionBuild(Session session);

}
