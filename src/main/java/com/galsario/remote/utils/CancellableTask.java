package com.galsario.remote.utils;

/**
 * Work that can be stopped before it finishes.
 */
public interface CancellableTask {
    void cancel();
}
