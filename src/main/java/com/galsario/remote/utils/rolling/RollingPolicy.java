package com.galsario.remote.utils.rolling;

/**
 * When a rolling file name is taken: the clock its timestamp is read from.
 */
public interface RollingPolicy {
    RollingPolicy SYSTEM = System::currentTimeMillis;

    long currentTimeMillis();
}
