/*
 * Contract for counting video frames and requesting IDR frames through a listener, with default
 * interval constants.
 */
package com.galsario.remote.video.recorder;

public interface IdrAdjuster {
    int DEFAULT_INTERVAL = 30;
    int DEFAULT_MAX_INTERVAL = 300;

    interface IdrListener {
        void onIdrRequested();
    }

    void onFrame(boolean idr);

    void requestIdr();

    boolean abort();

    void reset();

    IdrAdjuster setListener(IdrListener listener);
    void setInterval(int interval);
    int getInterval();
}
