package com.galsario.remote.video.output;

import android.graphics.Point;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.MainThread;
import androidx.lifecycle.LiveData;

import com.galsario.remote.video.VideoHost;
import com.galsario.remote.video.VideoPolicy;
import com.galsario.remote.video.stream.VideoListener;

import java.io.Closeable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Video output (rendering) player, to play the video feed on {@link VideoHost}
 */
public interface VideoPlayer extends VideoListener, Closeable {

    interface Listener {
        /**
         * Called when the status of the VideoPlayer change
         *
         * @param status refer to {@link StatusValues}
         */
        void onStatusChanged(@StatusValues.StatusIntDef int status);
    }

    /**
     * Status codes passed to Listener. StatusIntDef has source retention only, so nothing checks
     * at runtime that a value lies in 0–3.
     */
    interface StatusValues {
        int INIT    = 0;
        int STARTED = 1;
        int STOPPED = 2;
        int CLOSED  = 3;

        @Retention(RetentionPolicy.SOURCE)
        @interface StatusIntDef {}
    }

    /**
     * DecoderVideoPlayer returns 0 when no decoder format has ever been seen.
     */
    int getCodec();

    /**
     * Detach player output from the {@link VideoHost}
     *
     * @param host the host to detached from
     */
    @MainThread
    void detachFromHost(VideoHost host);

    /**
     * Set/Clear state listener
     *
     * @param listener the {@link Listener} to notify state change, can be null to remove current listener
     */
    void setListener(@Nullable Listener listener);

    /**
     * Start the player with the stream configuration from the policy
     *
     * @param policy stream configuration
     * @return live-data state of the player, may be null
     */
    LiveData<Resource> start(@NonNull VideoPolicy policy);

    /**
     * Stop the stream from delivering the data to the player.
     *
     * @return live-data state of the player, may be null
     */
    LiveData<Resource> stop();

    /**
     * Counterpart of detachFromHost. It creates the view and surface for the host and binds them
     * to a running decoder.
     */
    @MainThread
    void attachToHost(VideoHost host);

    /**
     * Retrieve the {@link VideoPolicy} that being used to initialise the current {@link VideoPlayer}
     *
     * @return {@link VideoPolicy} that being used to initialise the current {@link VideoPlayer}
     */
    @Nullable
    VideoPolicy getPolicy();

    /**
     * Retrieve the size of the current decoder output.
     *
     * @return a {@link Point} of size in pixels, or {@code null} if no format is known
     */
    Point getSize();

    /**
     * DecoderVideoPlayer always returns null here. VideoPlayerViewModel returns its live state.
     */
    LiveData<Resource> getState();
}
