package com.galsario.remote.utils.work;

/**
 * Told about each new instance of a class the system creates (a worker), so it can be given what
 * its constructor cannot receive.
 */
public interface InstanceListener<T> {
    void onCreated(T instance);
}
