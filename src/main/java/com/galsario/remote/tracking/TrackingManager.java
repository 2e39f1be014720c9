/*
 * Holds process-wide tracking state in one lazily created manager. The manager carries a
 * TrackingContext, made on first request, and an HttpService that must be supplied with
 * setHttpService before getHttpService is called. reset() drops both, along with the shared
 * instance.
 */
package com.galsario.remote.tracking;

import com.galsario.http.HttpService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackingManager {

    private static final Logger logger = LoggerFactory.getLogger("ST-Tracking");

    static {
        // Runs once when the class is loaded and logs the build's version name.
        logger.info("Kibana tracking version:{}", BuildConfig.VERSION_NAME);
    }

    private static volatile TrackingManager instance = null;

    private volatile TrackingContext trackingContext;

    private HttpService httpService;

    private TrackingManager() {

    }

    /**
     * Synchronized on the class. reset() clears the instance, so the next call builds a fresh manager that
     * has no HttpService until setHttpService is called again.
     */
    public static synchronized TrackingManager getInstance() {
        if (null == instance) {
            instance = new TrackingManager();
        }
        return instance;
    }

    public synchronized TrackingContext getTrackingContext() {
        if (null == trackingContext) {
            trackingContext = new TrackingContext();
        }
        return trackingContext;
    }

    /**
     * Throws instead of returning null, so callers get an IllegalStateException when no service
     * has been set.
     */
    public synchronized HttpService getHttpService() {
        if (null == httpService) {
            throw new IllegalStateException("service is null, please call setHttpService first");
        }
        return httpService;
    }

    /**
     * Existing references to this object stay usable but hold no service or context afterwards.
     */
    public synchronized void reset() {
        httpService = null;
        trackingContext = null;
        instance = null;
    }


    public synchronized TrackingManager setHttpService(HttpService service) {
        if (null == service) {
            throw new IllegalArgumentException("service is null");
        }

        httpService = service;
        return this;
    }

}
