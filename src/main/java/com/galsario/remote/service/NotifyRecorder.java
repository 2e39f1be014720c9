/*
 * Defines the read side of the notification state: sessions, the active session, the voice call
 * and flags. It also defines the two listener interfaces that feed events into it. The nested
 * value classes SessionInfo and VoiceCall have setters that return whether the value really
 * changed, and a recorder uses that result to decide whether to notify. Their equals and hashCode
 * cover every field, mutable state included, while sameSessionAs compares identity only.
 */
package com.galsario.remote.service;

import com.galsario.remote.utils.ObjectUtils;

public interface NotifyRecorder {

    /**
     * Session lifecycle and per-session state events, keyed by session id.
     */
    interface SessionListener {
        void onSessionAdded(long sessionId, String name, int type, String uuid);

        void onSessionRemoved(long sessionId);

        void onSessionAudioMuted(long id, boolean muted);

        void clearActiveSession(long id);

        void onSessionPaused(long sessionId);

        void onSessionResumed(long sessionId);
    }

    /**
     * Events for the single voice call.
     */
    interface VoiceListener {
        void onVoiceCallingChanged(long sessionId);

        void onVoiceCallStarted(long sessionId, String name, String deviceUuid);

        void onVoiceCallEnded(long id);

        void onVoiceAudioMuted(long id, boolean muteAudio);

        void onVoiceMicMuted(long id, boolean muted);
    }

    SessionInfo[] getSessions();

    SessionInfo getActiveSession();

    VoiceCall getVoiceCall();

    NotifyFlags getFlags();

    /**
     * Plain mutable flags; both start false, and whoever holds the instance may change them.
     */
    class NotifyFlags {
        public boolean changed;
        public boolean alerted;
    }

    /**
     * Identity fields are fixed at construction. calling, micMuted and audioMuted start false, and
     * timestamp starts at 0.
     */
    class VoiceCall {
        public final long sessionId;
        public final String displayName;
        public final String deviceUuid;
        public boolean calling;
        public long timestamp;
        public boolean micMuted;
        public boolean audioMuted;

        public VoiceCall(long sessionId, String name, String deviceUuid) {
            this.sessionId = sessionId;
            this.displayName = name;
            this.deviceUuid = deviceUuid;
        }

        /**
         * Returns true only on an actual change. Example: with calling false, setCalling(true)
         * returns true and a second setCalling(true) returns false.
         */
        public boolean setCalling(boolean calling) {
            if (this.calling != calling) {
                this.calling = calling;
                return true;
            }
            return false;
        }

        public boolean setMicMuted(boolean muted) {
            if (micMuted != muted) {
                micMuted = muted;
                return true;
            }
            return false;
        }

        public boolean setAudioMuted(boolean muted) {
            if (audioMuted != muted) {
                audioMuted = muted;
                return true;
            }
            return false;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            VoiceCall voiceCall = (VoiceCall) o;
            // Equality includes the mutable flags, so the same call compares unequal before and
            // after a mute change. Its hashCode also changes then, so a VoiceCall should not be
            // mutated while it sits in a hash-based collection.
            return sessionId == voiceCall.sessionId && calling == voiceCall.calling && timestamp == voiceCall.timestamp &&
                    audioMuted == voiceCall.audioMuted &&
                    micMuted == voiceCall.micMuted &&
                    ObjectUtils.isEqual(displayName, voiceCall.displayName) &&
                    ObjectUtils.isEqual(deviceUuid, voiceCall.deviceUuid);
        }

        @Override
        public int hashCode() {
            return ObjectUtils.hash(sessionId, displayName, deviceUuid, calling, timestamp,
                    audioMuted, micMuted);
        }
    }

    class SessionInfo {
        public final long sessionId;
        public final String name;
        public final int type;
        public final String uuid;
        // flag for audio muted
        public boolean audioMuted;
        // Is the session under pause
        public boolean paused;

        public long timestamp;

        public SessionInfo(long sessionId, String name, int type, String uuid) {
            this.sessionId = sessionId;
            this.name = name;
            this.type = type;
            this.uuid = uuid;
            // Sessions start paused, so setPaused(true) right after construction returns false,
            // and the first resume returns true.
            this.paused = true;
        }

        public boolean setAudioMuted(boolean muted) {
            if (this.audioMuted != muted) {
                this.audioMuted = muted;
                return true;
            }
            return false;
        }

        public boolean setPaused(boolean paused) {
            if (this.paused != paused) {
                this.paused = paused;
                return true;
            }
            return false;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            SessionInfo session = (SessionInfo) o;
            // Compares full state, unlike sameSessionAs, so a paused and an unpaused copy of one
            // session are not equal.
            return sessionId == session.sessionId && type == session.type &&
                    timestamp == session.timestamp &&
                    audioMuted == session.audioMuted &&
                    paused == session.paused &&
                    ObjectUtils.isEqual(name, session.name) &&
                    ObjectUtils.isEqual(uuid, session.uuid);
        }

        @Override
        public int hashCode() {
            return ObjectUtils.hash(sessionId, name, type, uuid, timestamp,
                    audioMuted, paused);
        }


        /**
         * Compares only the session identity, ignoring the other state fields
         *
         * @param newSess the other session
         * @return true if the other object is the same session (id, type and uuid), otherwise false
         */
        public boolean sameSessionAs(Object newSess) {
            if (this == newSess) return true;
            if (newSess == null || getClass() != newSess.getClass()) return false;
            final SessionInfo newOne = (SessionInfo) newSess;
            // name is ignored here, so a renamed session with the same id, type and uuid still
            // counts as the same session.
            return sessionId == newOne.sessionId &&
                    type == newOne.type &&
                    ObjectUtils.isEqual(uuid, newOne.uuid);
        }
    }
}
