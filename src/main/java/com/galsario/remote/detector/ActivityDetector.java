/*
 * Contract for tracking user activity: start with active and idle timeouts, report activity, and
 * receive ACTIVE, IDLE or TIMEOUT callbacks.
 */
package com.galsario.remote.detector;

public interface ActivityDetector {

    enum ActivityState {
        ACTIVE,
        IDLE,
        TIMEOUT
    }

    interface ActivityListener {
        void onActive();

        void onIdle();

        void onTimeout();
    }

    void notifyActivity();

    void stop();

    void start(long activeTimeoutMs, long idleTimeoutMs);

}
