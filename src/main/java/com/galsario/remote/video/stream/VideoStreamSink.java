/*
 * Contract for a per-stream video consumer that is also a VideoListener. It can be started,
 * paused, resumed and released, reports its id and its PAUSED or RUNNING status, and manages
 * listeners by tag; a factory creates one per stream id.
 */
package com.galsario.remote.video.stream;

import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface VideoStreamSink extends VideoListener {
    interface VideoStreamSinkFactory {
        VideoStreamSink create(int streamId);
    }

    interface VideoStreamStatus {
        int PAUSED = 0;
        int RUNNING = 1;

        @Retention(RetentionPolicy.SOURCE)
        @interface VideoStreamStatusDef{}
    }

    void start();

    void setListener(VideoListener listener);

    void pause();

    @Nullable
    VideoListener findListener(String tag);

    void resume();

    int getId();

    int getStatus();

    void addListener(VideoListener listener);

    boolean registerListener(String tag, VideoListener listener);

    void unregisterListener(String tag);

    void release();
}
