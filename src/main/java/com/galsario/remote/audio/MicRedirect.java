package com.galsario.remote.audio;

/**
 * Redirection of the device microphone to the remote computer.
 */
public final class MicRedirect {
    private MicRedirect() {
    }

    /**
     * Told when native code changes the redirect state of a session's microphone.
     */
    public interface StatusListener {
        void onStatusChanged(long id, int status);
    }

    /** The redirected microphone of a session (stream 2). */
    public static class Input extends MicInput {
        public Input(Sender sender, boolean echoCancellation, boolean noiseSuppression, boolean autoGainControl) {
            super(sender, echoCancellation, noiseSuppression, autoGainControl);
        }
    }
}
