package com.galsario.remote.tracking;

/**
 * One tracking record; its toString() is the parameter list sent with it.
 */
public interface TrackingEvent {
    /**
     * @throws IllegalArgumentException when a required value is missing
     */
    boolean validate() throws IllegalArgumentException;
}
