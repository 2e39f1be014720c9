package com.galsario.remote.utils.work;

/** Told when an instance (e.g. a worker) is created, so tests and owners can reach it. */
public interface InstanceListener<T> {
    void onCreated(T instance);
}
