package com.galsario.remote.video;

/**
 * A set of video ids
 */
public interface VideoIdSet {

    boolean contains(int vid);

    void add(int vid);

    void remove(int vid);

    /**
     * In VideoIdSetImpl this returns a new array, so changing it leaves the set unchanged.
     */
    Integer[] get();
}
