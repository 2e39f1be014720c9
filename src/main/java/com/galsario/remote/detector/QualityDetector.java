/*
 * Contract for a sample listener that averages incoming samples and reports quality after an
 * optional warm-up period.
 */
package com.galsario.remote.detector;

public interface QualityDetector extends QualityCallbacks.SampleListener {
    interface QualityListener {
        void onQuality(int value, int samples);
    }

    void start(QualityListener listener, long periodMs);

    void startDefault(QualityListener listener);

    void stop();
}
