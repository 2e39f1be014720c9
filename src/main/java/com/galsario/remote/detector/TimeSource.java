package com.galsario.remote.detector;

/**
 * Functional interface for providing current time in millis. Used for clock abstraction, especially in testing
 */
interface TimeSource {
    /**
     * Wall-clock milliseconds. SYSTEM uses System.currentTimeMillis, and tests pass their own
     * source.
     */
    long currentTimeMillis();

    TimeSource SYSTEM = System::currentTimeMillis;
}
