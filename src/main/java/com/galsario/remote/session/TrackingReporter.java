/*
 * Sends tracking events through WorkManager when tracking is enabled, using an Application held by
 * weak reference and set by setApplication.
 */
package com.galsario.remote.session;

import android.app.Application;

import androidx.annotation.Nullable;
import androidx.work.WorkManager;

import com.galsario.remote.tracking.TrackingEvent;
import com.galsario.remote.tracking.TrackingManager;
import com.galsario.remote.tracking.TrackingSender;

import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackingReporter {
    private static final Logger LOGGER = LoggerFactory.getLogger("ST-Tracking");

    private static WeakReference<Application> applicationRef;

    public static void setApplication(Application application) {
        applicationRef = new WeakReference<>(application);
    }

    public static void report(@Nullable TrackingEvent event) {
        if (event != null && TrackingManager.getInstance().getTrackingContext().isEnabled()) {
            try {
                // A failed validate is only logged, and the event is still sent.
                event.validate();
            } catch (IllegalArgumentException e) {
                LOGGER.warn("Tracking IllegalArgumentException:\n", e);
            }

            // setApplication must run first, since applicationRef is dereferenced without a null
            // check. Once the Application is collected, the event is dropped.
            if (applicationRef.get() != null) {
                new TrackingSender().send(event, WorkManager.getInstance(applicationRef.get()));
            }
        }
    }
}
