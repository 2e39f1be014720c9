package com.galsario.remote.video;

/**
 * Tells a stream whether anything consumes its frames now.
 */
public interface ActiveSinkCounter {

    /**
     * The session-wide state streams consult besides their own sinks.
     */
    interface BufferPolicy {
        boolean isResumeRequested();

        long getConcurrentClients();
    }

    void setCount(int count);

    boolean hasActiveSinks();
}
