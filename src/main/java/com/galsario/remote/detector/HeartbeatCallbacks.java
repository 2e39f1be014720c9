/*
 * Callback for heartbeat reports: the period in seconds plus average ping, fps and kbps, each
 * possibly null.
 */
package com.galsario.remote.detector;

public interface HeartbeatCallbacks {
    interface HeartbeatListener {
        void onHeartbeat(int duration, Integer average_ping, Float average_fps, Float average_bps);
    }
}
