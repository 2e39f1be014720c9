/*
 * Defines a pull-style video source: open it, wait for its format, read frames into
 * caller-supplied buffers, then close it. The read methods throw IllegalStateException outside the
 * open state. ForwardingFrameSource passes each call to a wrapped source. With no source, every
 * call does nothing and the reads return null, so subclasses can add behaviour around one call and
 * call super for the rest.
 */
package com.galsario.media.video;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

public interface FrameSource {

    enum DeliveryMode {
        PUSH, PULL
    }

    void open();

    /**
     * @throws IllegalStateException if Frame source had already closed or hadn't open yet
     */
    @Nullable
    Decoder.VideoFormat getFormat() throws IllegalStateException;

    /**
     * @throws IllegalStateException if Frame source had already closed or hadn't open yet
     */
    @Nullable
    Decoder.VideoBufferInfo readFrame(@NonNull ByteBuffer buffer) throws IllegalStateException;

    void close();

    class ForwardingFrameSource implements FrameSource {
        @Nullable
        private FrameSource delegate;

        public ForwardingFrameSource(FrameSource delegate) {
            this.delegate = delegate;
        }

        @Override
        @CallSuper
        public Decoder.VideoFormat getFormat() throws IllegalStateException {
            return (delegate != null) ? delegate.getFormat() : null;
        }

        @Override
        @CallSuper
        public Decoder.VideoBufferInfo readFrame(@NonNull ByteBuffer buffer) throws IllegalStateException {
            return (delegate != null) ? delegate.readFrame(buffer) : null;
        }

        @Override
        @CallSuper
        public void close() {
            if (delegate != null) {
                delegate.close();
            }
        }

        @Override
        @CallSuper
        public void open() {
            if (delegate != null) {
                delegate.open();
            }
        }
    }
}
