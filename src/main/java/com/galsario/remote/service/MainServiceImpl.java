/*
 * Implements the service and session callbacks by forwarding session events to a
 * DefaultNotifyRecorder whose notifier is a SessionNotifier created in attach. Connect,
 * disconnect, pause, build and the voice call events each become a recorder call keyed by session
 * id. Several lifecycle callbacks do nothing. attach installs the notifier, and onStop releases
 * the ServiceHelper and clears the notifier again.
 */
package com.galsario.remote.service;

import android.app.Service;

import androidx.annotation.NonNull;

import com.galsario.remote.session.builder.Session;
import com.galsario.remote.utils.ServiceHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainServiceImpl implements MainServiceControl, SessionEventListener {
    private final Logger LOG = LoggerFactory.getLogger("ST-Main");
    private Service service;
    private NotifyChangeListener lifecycle;
    /**
     * Created with this object and kept for its whole lifetime; only its notifier is swapped, by
     * attach and onStop.
     */
    private final DefaultNotifyRecorder sessionDelegate = new DefaultNotifyRecorder();

    @Override
    public void onServiceStarted() {
    }

    @Override
    public void onPrepare(long sessionId) {
    }

    @Override
    public void onConnect(long sessionId) {
        // A connect is reported to the recorder as a resume of that session.
        sessionDelegate.onSessionResumed(sessionId);
    }

    @Override
    public void onStop() {
        if (service != null) {
            ServiceHelper.getInstance(service.getApplicationContext()).release();
        }
        lifecycle = null;
        // Pairs with attach: events that arrive after stop still reach the recorder, but with no
        // notifier set.
        sessionDelegate.setNotifier(null);
    }

    @Override
    public void onDisconnect(long sessionId) {
        sessionDelegate.onSessionRemoved(sessionId);
    }

    @Override
    public void onEnd(long sessionId) {
    }

    @Override
    public void onVoiceCallStarted(long sessionId, String sessionUuid, String sessionType) {
        sessionDelegate.onVoiceCallStarted(sessionId, sessionUuid, sessionType);
    }

    @Override
    public void onSessionFlagChanged(long sessionId, boolean isAudioMuted) {
        sessionDelegate.onVoiceMicMuted(sessionId, isAudioMuted);
    }

    @Override
    public void onPause(long sessionId) {
        sessionDelegate.clearActiveSession(sessionId);
    }

    @Override
    public void onResume(long sessionId) {
    }

    @Override
    public void onVoiceCallEnded(long sessionId) {
        sessionDelegate.onVoiceCallEnded(sessionId);
    }

    @Override
    public void onSessionToggled(long sessionId, boolean isMicActive) {
        sessionDelegate.onVoiceAudioMuted(sessionId, isMicActive);
    }

    @Override
    public void onVoiceCallingChanged(long sessionId) {
        sessionDelegate.onVoiceCallingChanged(sessionId);
    }

    @Override
    public void onSessionBuild(Session session) {
        // Reads the server name and Mac uid from session.serverBean, so the session must carry a
        // non-null serverBean.
        sessionDelegate.onSessionAdded(session.sessionId, session.serverBean.getServerName(), session.sessionType, session.serverBean.getMacUid());
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onStatusChanged(ClientService.ServiceStatus status) {

    }

    @Override
    public void onQuitRequested(boolean quitByUser) {
    }

    @Override
    public void attach(@NonNull Service service) {
        LOG.trace("");
        this.service = service;
        this.lifecycle = new SessionNotifier(service.getApplicationContext(), service);
        // The cast holds because lifecycle was assigned a SessionNotifier just above.
        sessionDelegate.setNotifier((SessionNotifier) lifecycle);
    }
}
