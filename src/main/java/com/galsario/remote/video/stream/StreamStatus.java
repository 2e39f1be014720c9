package com.galsario.remote.video.stream;

/**
 * Status of a session video stream as its sinks report it: 0 paused, 1 running.
 */
public final class StreamStatus {
    public static final int PAUSED = VideoStreamSink.VideoStreamStatus.PAUSED;
    public static final int RUNNING = VideoStreamSink.VideoStreamStatus.RUNNING;

    private StreamStatus() {
    }

    public static String describe(int status) {
        switch (status) {
            case PAUSED:
                return "PAUSED";
            case RUNNING:
                return "RUNNING";
            default:
                return "UNKNOWN";
        }
    }
}
