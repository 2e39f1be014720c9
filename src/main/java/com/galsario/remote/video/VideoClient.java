package com.galsario.remote.video;

import androidx.annotation.Nullable;

import com.galsario.remote.video.stream.VideoListener;
import com.galsario.remote.video.stream.VideoStreamSink;

/**
 * VideoClient is used to communicate with {@link com.galsario.remote.JNILib2}
 */
public interface VideoClient extends VideoListener {

    /**
     * Add callback
     *
     * @param callback
     */
    void addCallback(@Nullable VideoCallback callback);

    /**
     * Remove a callback added by {@link #addCallback}
     *
     * @param callback
     */
    void removeCallback(@Nullable VideoCallback callback);

    /**
     * Set configuration for managing streams
     *
     * @param vids  vid list need to be updated
     * @param count count of vid list
     * @param mode  stream mode passed to the native client
     */
    void configureStreams(int[] vids, int count, int mode);

    /**
     * Request an IDR frame for specific vid
     *
     * @param vid
     */
    void setPaused(int vid);

    /**
     * Order the video token for specific vid
     *
     * @param vid
     */
    void requestStream(int vid);

    /**
     * Switch to another display
     *
     * @param display display index to change
     */
    void switchDisplay(int display);

    /**
     * Set the maximum video clients are allowed simultaneously
     *
     * @param cnt count of concurrent clients
     */
    void setConcurrentClients(long cnt);

    /**
     * Return the stream of specific VID
     *
     * @param vid
     * @return
     */
    @Nullable
    VideoStreamSink getStream(int vid);

    /**
     * Returns the same set instance on each call. Callers may change it through add and remove.
     */
    @Deprecated
    VideoIdSet getLegacyVideoIds();

    /**
     * In VideoClientBridge this clears the closed flag, so streams can be created again, and
     * registers with the native client.
     */
    void open();

    /**
     * In VideoClientBridge this unregisters the client and closes every stream. Later format or
     * buffer callbacks are then dropped until open() is called again.
     */
    void close();

    /**
     * <li>{@link VideoCallback#onPendingVideo} while last open vid not consume yet
     * <li>{@link VideoCallback#onStreamStatus} for each status change of stream
     */
    interface VideoCallback {
        /**
         * client wasn't launched yet but buffer comming
         */
        void onPendingVideo(int vid);

        /**
         * Callback while there is a status changed
         *
         * @param vid
         * @param status
         */
        void onStreamStatus(int vid, int status);
    }
}
