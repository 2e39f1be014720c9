/*
 * Records the state of remote sessions and of at most one voice call, and tells a single
 * NotifyChangeListener when that state really changes. Session and voice event callbacks update an
 * insertion-ordered map of SessionInfo, an active session id and a VoiceCall. All of these writes
 * happen inside a lock on the sessions map. Each callback decides inside the lock whether anything
 * changed, and calls the listener only after the lock is released. Session events report through
 * onSessionListChanged and voice events through onVoiceStateChanged, so a listener can rebuild its
 * view from the getters.
 */
package com.galsario.remote.service;

import com.galsario.remote.utils.ObjectUtils;

import androidx.annotation.Nullable;

import java.util.LinkedHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultNotifyRecorder
        implements NotifyRecorder,
        NotifyRecorder.SessionListener,
        NotifyRecorder.VoiceListener {
    private final Logger log = LoggerFactory.getLogger("ST-Notify");

    /**
     * LinkedHashMap keeps insertion order, so getSessions lists sessions in the order they were
     * added. This map is also the monitor that guards activeId and every write to voiceCall.
     */
    private final LinkedHashMap<Long, SessionInfo> sessions = new LinkedHashMap<>();
    /**
     * The same NotifyFlags instance is handed to every caller of getFlags, so its public fields
     * are shared mutable state.
     */
    private final NotifyFlags flags = new NotifyFlags();

    @Nullable
    private Long activeId;

    /**
     * May be null; every callback checks it before notifying, so events that arrive before
     * setNotifier only update state.
     */
    private NotifyChangeListener notifier;


    @Override
    public SessionInfo[] getSessions() {
        synchronized (sessions) {
            // Copies the values into a new array under the lock, so callers can iterate without
            // holding it. The SessionInfo objects inside are still the live ones.
            return sessions.values().toArray(new SessionInfo[0]);
        }
    }

    @Override
    public SessionInfo getActiveSession() {
        synchronized (sessions) {
            return activeId == null ? null : sessions.get(activeId);
        }
    }

    @Nullable
    private VoiceCall voiceCall;

    @Override
    public VoiceCall getVoiceCall() {
        return voiceCall;
    }

    @Override
    public NotifyFlags getFlags() {
        return flags;
    }


    @Override
    public void onSessionAdded(long sessionId, String name, int type, String uuid) {
        log.trace("");
        // The change flag is computed under the lock, but the listener runs after the lock is
        // released, so listener code never holds the sessions monitor.
        boolean notify = false;
        synchronized (sessions) {
            // A duplicate id is ignored: the existing SessionInfo is kept, the active id stays as
            // it is, and no notification is sent.
            if (!sessions.containsKey(sessionId)) {
                sessions.put(sessionId, new SessionInfo(sessionId, name, type, uuid));
                // A newly added session always becomes the active one.
                updateActiveId(sessionId);
                notify = true;
            }
        }
        if (notify && notifier != null) {
            notifier.onSessionListChanged(this);
        }
    }

    /**
     * Returns true only when the id actually differs; ObjectUtils.isEqual also handles null.
     * Example: activeId 5 and id 5 gives false, while activeId null and id 5 gives true.
     */
    private boolean updateActiveId(Long id) {
        if (!ObjectUtils.isEqual(activeId, id)) {
            activeId = id;
            return true;
        }
        return false;
    }

    @Override
    public void onSessionRemoved(long sessionId) {
        log.trace("");
        boolean notify = false;
        synchronized (sessions) {
            SessionInfo sess = sessions.remove(sessionId);
            if (sess != null) {
                notify = true;
            }

            // Removing the active session leaves no active session; another one is not picked in
            // its place.
            if (ObjectUtils.isEqual(activeId, sessionId)) {
                updateActiveId(null);
            }

            // A voice call tied to the removed session is dropped too. This is reported through
            // onSessionListChanged, the only notification this method sends.
            if (voiceCall != null && voiceCall.sessionId == sessionId) {
                voiceCall = null;
                notify = true;
            }
        }
        if (notify && notifier != null) {
            notifier.onSessionListChanged(this);
        }
    }

    @Override
    public void clearActiveSession(long sessionId) {
        log.trace("");
        boolean notify = false;
        synchronized (sessions) {
            SessionInfo sess = sessions.get(sessionId);
            // Does nothing unless the session exists and is the active one; the session itself
            // stays in the map.
            if (sess != null && ObjectUtils.isEqual(activeId, sessionId)) {
                updateActiveId(null);
                notify = true;
            }
        }

        if (notify && notifier != null) {
            notifier.onSessionListChanged(this);
        }
    }

    @Override
    public void onVoiceMicMuted(long sessionId, boolean muteMic) {
        log.trace("mute:{}", muteMic);
        boolean notify = false;
        synchronized (sessions) {
            if (voiceCall != null) {
                // setMicMuted returns false when the value is unchanged, so repeated mute events
                // send no notification.
                notify = voiceCall.setMicMuted(muteMic);
            }
        }

        if (notify && notifier != null) {
            notifier.onVoiceStateChanged(this);
        }
    }

    @Override
    public void onVoiceCallingChanged(long sessionId) {
        log.trace("");
        boolean notify = false;
        synchronized (sessions) {
            if (voiceCall != null) {
                // Once calling is false, further events return false and do not notify.
                notify = voiceCall.setCalling(false);
            }
        }

        if (notify && notifier != null) {
            notifier.onVoiceStateChanged(this);
        }
    }

    @Override
    public void onVoiceCallStarted(long sessionId, String name, String deviceUuid) {
        log.trace("id:{}, name:{}, uuid:{}", sessionId, name, deviceUuid);
        synchronized (sessions) {
            // A fresh VoiceCall starts with calling false, so setCalling(true) always flips it,
            // and this method always notifies.
            voiceCall = new VoiceCall(sessionId, name, deviceUuid);
            voiceCall.setCalling(true);
        }

        if (notifier != null) {
            notifier.onVoiceStateChanged(this);
        }
    }

    @Override
    public void onVoiceCallEnded(long sessionId) {
        log.trace("");
        boolean notify = false;
        synchronized (sessions) {
            if (voiceCall != null) {
                voiceCall = null;
                notify = true;
            }
        }

        if (notify && notifier != null) {
            notifier.onVoiceStateChanged(this);
        }
    }

    @Override
    public void onVoiceAudioMuted(long sessionId, boolean muteAudio) {
        log.trace("mute:{}", muteAudio);
        boolean notify = false;
        synchronized (sessions) {
            if (voiceCall != null) {
                notify = voiceCall.setAudioMuted(muteAudio);
            }
        }

        if (notify && notifier != null) {
            notifier.onVoiceStateChanged(this);
        }
    }

    @Override
    public void onSessionAudioMuted(long sessionId, boolean muted) {
        log.trace("");
        boolean notify = false;
        synchronized (sessions) {
            SessionInfo sess = sessions.get(sessionId);
            if (sess != null) {
                // A per-session mute change is reported as a session-list change, not as a voice
                // change.
                notify = sess.setAudioMuted(muted);
            }

        }

        if (notify && notifier != null) {
            notifier.onSessionListChanged(this);
        }
    }

    @Override
    public void onSessionPaused(long sessionId) {
        log.trace("");
        boolean notify = false;
        synchronized (sessions) {
            SessionInfo sess = sessions.get(sessionId);
            if (sess != null) {
                notify = sess.setPaused(true);
                // The |= makes either a pause change or an active-id change trigger a
                // notification. Example: if session 7 is already paused and active, both return
                // false and nothing is sent.
                notify |= updateActiveId(sessionId);
            }
        }

        if (notify && notifier != null) {
            notifier.onSessionListChanged(this);
        }
    }

    @Override
    public void onSessionResumed(long sessionId) {
        log.trace("");
        boolean notify = false;
        synchronized (sessions) {
            SessionInfo sess = sessions.get(sessionId);
            if (sess != null) {
                // New SessionInfo objects start paused, so the first resume after an add returns
                // true here.
                notify = sess.setPaused(false);
                notify |= updateActiveId(sessionId);
            }
        }

        if (notify && notifier != null) {
            notifier.onSessionListChanged(this);
        }
    }


    public void setNotifier(@Nullable NotifyChangeListener notifier) {
        // Set without taking the lock; passing null stops all notifications.
        this.notifier = notifier;
    }

}
