package com.galsario.remote.service;

/**
 * Voice-call events of a desktop session (call started, mic/audio muted, call ended), reported to
 * the service's notification side.
 */
public interface SessionEventListener {
    void onVoiceCallStarted(long sessionId, String sessionUuid, String sessionType);

    void onSessionFlagChanged(long sessionId, boolean isAudioMuted);

    void onVoiceCallEnded(long sessionId);

    void onSessionToggled(long sessionId, boolean isMicActive);

    void onVoiceCallingChanged(long sessionId);
}
