package com.galsario.remote.service;

import android.os.Binder;
import android.os.IBinder;

import com.galsario.remote.bean.AccountBeans;
import com.galsario.remote.bean.SessionOption;
import com.galsario.remote.session.builder.Session;

/**
 * Session event listener whose callbacks all do nothing. A subclass can override only the events
 * it cares about.
 */
public class ClientServiceCallbackStub implements ClientService.SessionEventListener {

    // Local binder; all callbacks are ignored
    private final Binder binder = new Binder();

    /**
     * Returns the same Binder instance on every call.
     */
    @Override
    public IBinder asBinder() {
        return binder;
    }

    @Override
    public void onSessionInputToggled(Session session, boolean enabled) {

    }

    @Override
    public void onSessionTrackingChanged(long streamerId, long trackedWindowId) {

    }

    @Override
    public void onSessionClosed(Session session) {

    }

    /**
     * The arrays are not read here, so their lengths are never checked against each other.
     */
    @Override
    public void onSessionOptionsChanged(long streamerId, int[] optionSwitchIds, boolean[] optionValueStates) {

    }

    @Override
    public void onSessionIdle(long objID) {

    }

    @Override
    public void onSessionStatusChanged(long objID, Session.SessionStatus status, Session session) {

    }

    @Override
    public void onSessionQualityChanged(long streamerId, int latency) {

    }

    @Override
    public void onSessionMuted(Session session, boolean toggled) {

    }

    /**
     * options changed
     */
    @Override
    public void onSessionOptionChanged(Session session, SessionOption opts) {

    }

    @Override
    public void onSessionAudioToggled(Session session, boolean toggled) {

    }

    @Override
    public void onSessionEvent(Session session, int event) {

    }

    @Override
    public void onSessionDataCommand(Session session, AccountBeans.SessionDataCommand command) {

    }

    @Override
    public void onSessionFlagChanged(Session session, boolean enabled) {

    }
}
