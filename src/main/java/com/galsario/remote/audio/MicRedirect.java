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
}
