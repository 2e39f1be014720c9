/*
 * Callback types for integer samples: a source to read one and a listener to receive one.
 */
package com.galsario.remote.detector;

public interface QualityCallbacks {
    interface SampleSource {
        int getValue();
    }

    interface SampleListener {
        void onSample(int sample);
    }
}
