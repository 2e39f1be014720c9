/*
 * Implements every ClientService.SessionEventListener callback as an empty method, so a registered
 * instance receives session, stream and option events and does nothing with them. Nothing is
 * stored between calls. The only state is one plain Binder per instance, which asBinder exposes.
 */
package com.galsario.remote.service;

import android.os.Binder;
import android.os.IBinder;

import com.galsario.remote.bean.AccountBeans;
import com.galsario.remote.bean.SessionDataCommand;
import com.galsario.remote.session.builder.Session;

public class ClientServiceCallbackStub implements ClientService.SessionEventListener {

    // Local binder; all callbacks are ignored
    private final Binder binder = new Binder();

    /**
     * Returns the same Binder object on every call for a given instance.
     */
    @Override
    public IBinder asBinder() {
        return binder;
    }

    @Override
    public void onHiddenChanged(Session session, boolean enabled) {

    }

    @Override
    public void onTimestampChanged(long streamerId, long trackedWindowId) {

    }

    @Override
    public void onReadyChanged(Session session) {

    }

    @Override
    public void onFeaturesChanged(long streamerId, int[] optionSwitchIds, boolean[] optionValueStates) {

    }

    @Override
    public void onVoiceChanged(long objID) {

    }

    /**
     * Status changes are dropped like every other event, so this stub keeps no record of session
     * state.
     */
    @Override
    public void onSessionStatusChanged(long objID, Session.SessionStatus status, Session session) {

    }

    @Override
    public void onPriorityChanged(long streamerId, int latency) {

    }

    @Override
    public void onMutedChanged(Session session, boolean toggled) {

    }

    /**
     * options changed
     */
    @Override
    public void onSessionDataEvent(Session session, AccountBeans.SessionOption opts) {

    }

    @Override
    public void onCameraChanged(Session session, boolean toggled) {

    }

    @Override
    public void onAudioCodeChanged(Session session, int event) {

    }

    @Override
    public void onCommandReceived(Session session, SessionDataCommand command) {

    }

    @Override
    public void onPausedChanged(Session session, boolean enabled) {

    }
}
