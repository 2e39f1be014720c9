/*
 * Receives decoded frames with their size and a time value, and size changes. ForwardingFrameSink
 * passes each call to a delegate and drops it when the delegate is null; its factory's create()
 * calls wrap(null), so subclasses decide what a sink without a delegate does.
 */
package com.galsario.media.video;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface FrameSink2 {

    void onFrame(@NonNull ByteBuffer bb, int width, int height, long ms);

    void onSizeChanged(int width, int height);

    interface FrameSinkFactory {
        FrameSink2 create();
    }

    class ForwardingFrameSink implements FrameSink2 {
        private static final Logger logger = LoggerFactory.getLogger("ST-Codec");

        private final FrameSink2 delegate;

        public ForwardingFrameSink(FrameSink2 delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onFrame(@NonNull ByteBuffer bb, int width, int height, long ms) {
            final FrameSink2 sink = this.delegate;
            if (sink != null) {
                sink.onFrame(bb, width, height, ms);
            }
        }

        @Override
        public void onSizeChanged(int width, int height) {
            final FrameSink2 sink = this.delegate;
            if (sink != null) {
                sink.onSizeChanged(width, height);
            }
        }

        public abstract static class ForwardingFrameSinkFactory implements FrameSinkFactory {

            /**
             * wrap receives null from create(); a subclass that builds a ForwardingFrameSink
             * around it gets a sink that discards every call unless it overrides the methods.
             */
            public abstract FrameSink2 wrap(@Nullable FrameSink2 delegate);

            @Override
            public FrameSink2 create() {
                return wrap(null);
            }
        }
    }
}
