package com.galsario.recorder;

/**
 * Maps source timestamps (us) onto a track's timeline.
 */
public interface PtsMapper {
    /**
     * @throws IllegalArgumentException for a timestamp that would go back in time
     */
    long get(long pts) throws IllegalArgumentException;

    long getStartPts();

    long getBasePts();
}
