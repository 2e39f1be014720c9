/*
 * Defines the callbacks that carry a video stream's format and buffers by stream id. Also provides
 * a listener that passes them on to a replaceable delegate, and a factory that wraps one listener
 * in another.
 */
package com.galsario.remote.video.stream;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.video.VideoBufferInfo;
import com.galsario.remote.video.VideoFormat;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Receives video format and buffer callbacks.
 */
public interface VideoListener {

    void onFormat(int streamId, @NonNull VideoFormat mediaFormat);

    void onBuffer(int streamId, @NonNull VideoBufferInfo bufferInfo, ByteBuffer byteBuffer);

    /**
     * Forwards video callbacks to a replaceable delegate.
     */
    class ForwardingVideoListener implements VideoListener {
        private final Logger log = LoggerFactory.getLogger("ST-Video");
        /**
         * Volatile so a setDelegate on one thread is seen by the callback thread; a null delegate
         * drops callbacks.
         */
        protected volatile VideoListener delegate;

        public ForwardingVideoListener() {
        }

        public ForwardingVideoListener(@Nullable VideoListener listener) {
            delegate = listener;
        }

        public void setDelegate(@Nullable VideoListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onFormat(int streamId, @NonNull VideoFormat videoFormat) {
            // Reading the field once into a local means a concurrent setDelegate(null) between the
            // check and the call cannot cause a NullPointerException.
            VideoListener l = delegate;
            if (l != null) {
                l.onFormat(streamId, videoFormat);
            }
        }

        /**
         * Subclasses that override onBuffer must call super, or buffers stop reaching the
         * delegate.
         */
        @CallSuper
        @Override
        public void onBuffer(int streamId, @NonNull VideoBufferInfo videoBufferInfo, @NonNull ByteBuffer byteBuffer) {
            VideoListener l = delegate;
            if (l != null) {
                l.onBuffer(streamId, videoBufferInfo, byteBuffer);
            }
        }
    }

    interface VideoListenerFactory<T extends VideoListener> {
        T wrap(VideoListener delegate);
    }
}
