/*
 * Builds a session's microphone input for a given stream id. The returned input is bound through a
 * lambda to that session's native send call.
 */
package com.galsario.remote.audio;

import com.galsario.remote.JNILib2;

/**
 * Builds a session's microphone inputs: stream 2 is the microphone redirect (sent with
 * sendRedirectMic), streams 1 and 3 the voice call (sent with sendVoice).
 */
public class PlayerClientFactory {
    private final long sessionId;
    private final JNILib2 jniLib;

    public PlayerClientFactory(long sessionId, JNILib2 jniLib) {
        this.sessionId = sessionId;
        this.jniLib = jniLib;
    }

    /**
     * Each call gives a fresh builder with all three audio effects off.
     */
    public Builder forStream(int streamId) {
        return new Builder(streamId);
    }

    /**
     * An inner class, so build reaches the outer sessionId and jniLib.
     */
    public class Builder {
        private final int streamId;
        private boolean echoCancellation;
        private boolean noiseSuppression;
        private boolean autoGainControl;

        private Builder(int streamId) {
            this.streamId = streamId;
        }

        public Builder setEchoCancellation(boolean enabled) {
            echoCancellation = enabled;
            return this;
        }

        public Builder setNoiseSuppression(boolean enabled) {
            noiseSuppression = enabled;
            return this;
        }

        public Builder setAutoGainControl(boolean enabled) {
            autoGainControl = enabled;
            return this;
        }

        public PcmPlayer build() {
            // Only stream 2 goes to sendRedirectMic. Every other id, not just 1 and 3, falls
            // through to sendVoice.
            if (streamId == 2) {
                return new MicRedirect.Input((data, length) -> jniLib.sendRedirectMic(sessionId, data, length),
                        echoCancellation, noiseSuppression, autoGainControl);
            }
            return new MicInput((data, length) -> jniLib.sendVoice(sessionId, data, length),
                    echoCancellation, noiseSuppression, autoGainControl);
        }
    }
}
