/*
 * Counts non-IDR video frames and asks an IdrListener for a key frame once the count reaches the
 * interval; an IDR frame or a request restarts the count. abort stops the counting until reset,
 * while requestIdr calls the listener whatever the abort state.
 */
package com.galsario.remote.video.recorder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultIdrAdjuster implements IdrAdjuster {
    private final static String TAG = "IdrAdjuster";
    private final Logger logger = LoggerFactory.getLogger("ST-Video");
    /**
     * Volatile so an abort from another thread is seen by onFrame; once set, frames are ignored
     * until reset clears it.
     */
    private volatile boolean aborted = false;

    private IdrListener listener;
    private int interval;
    private int frameCount;

    public DefaultIdrAdjuster(int interval) {
        // Zero means use DEFAULT_MAX_INTERVAL (300), the same rule setInterval keeps.
        if(interval==0) {
            this.interval = IdrAdjuster.DEFAULT_MAX_INTERVAL;
        } else {
            this.interval = interval;
        }

        logger.debug("[{}] create, interval:{} cnt",TAG, interval);
    }

    @Override
    public int getInterval() {
        return interval;
    }

    @Override
    public boolean abort() {
        if(!aborted) {
            logger.info("[{}] abort", TAG);
            aborted = true;
            return true;
        }
        return false;
    }

    @Override
    public void onFrame(boolean idr) {
        if(!aborted) {
            if (idr) {
                reset();
            } else {
                frameCount++;
                // The count returns to 0 after each request, so this fires when the count reaches
                // the interval, e.g. on the 30th non-IDR frame for interval 30. If setInterval
                // drops the interval below the current count, it fires at the next multiple
                // instead (count 50, interval 30: fires at 60).
                if (frameCount % interval == 0) {
                    logger.trace("requestIdr");
                    if (listener != null) {
                        listener.onIdrRequested();
                    }
                    frameCount = 0;
                }
            }
        }
    }

    @Override
    public void requestIdr() {
        if (listener != null) {
            listener.onIdrRequested();
        }
    }

    @Override
    public IdrAdjuster setListener(IdrListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void setInterval(int interval) {
        this.interval = interval == 0 ? IdrAdjuster.DEFAULT_MAX_INTERVAL : interval;
        //pre-update interval, so it could change the interval for next onFrame
    }

    @Override
    public void reset() {
        logger.trace("");
        frameCount = 0;
        aborted = false;
    }
}
