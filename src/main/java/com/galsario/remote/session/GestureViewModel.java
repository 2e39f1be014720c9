/*
 * Exposes gesture values from a GestureController as LiveData and keeps a separate stable value
 * for getCurrentValue. Each incoming gesture is published at once, while the gesture it replaces
 * is offered to rememberValidGesture.
 */
package com.galsario.remote.session;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GestureViewModel extends ViewModel implements SessionStatusSource {
    private final Logger        logger = LoggerFactory.getLogger("ST-Gesture");
    private final GestureController gestureSource;

    private final MutableLiveData<Integer> liveGesture = new MutableLiveData<>(null);

    private Integer previousGesture;
    private Integer stableGesture;

    public GestureViewModel(GestureController source) {
        gestureSource = source;
        gestureSource.setListener(gesture -> {
            // Example: after gestures 1 then 3, stableGesture becomes 1 only once 3 arrives,
            // because a value is recorded when it is replaced, not when it arrives.
            rememberValidGesture(previousGesture);
            previousGesture = gesture;
            liveGesture.setValue(gesture);
        });
    }

    // Only gestures 1 and 2 are remembered as the stable value
    private void rememberValidGesture(Integer gesture) {
        if (gesture == null) {
            return;
        }
        if (1 == gesture || 2 == gesture) {
            stableGesture = gesture;
        }
    }

    @Override
    public Integer getCurrentValue() {
        return stableGesture;
    }

    @Override
    public LiveData<Integer> getValueLiveData() {
        return liveGesture;
    }

    @Override
    public LiveData<Integer> getValueLiveDataFor(int mode) {
        // Switches the controller mode before returning the same shared LiveData.
        gestureSource.setMode(mode);
        return liveGesture;
    }
}
