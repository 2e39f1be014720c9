package com.galsario.remote.utils.work;

/**
 * How a one-off work is scheduled: its initial delay in milliseconds.
 */
public class WorkConfig {
    private final long initDelay;

    protected WorkConfig(long initDelay) {
        this.initDelay = initDelay;
    }

    public long getInitDelay() {
        return initDelay;
    }
}
