package com.galsario.media.video;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Receives encoder output. Buffers may be reused once a call returns, so copy any data that must
 * outlive it.
 */
public interface EncodedFrameSink {
    /**
     * Forwards every call to the delegate; with a null delegate each call does nothing.
     */
    class ForwardingFrameSink implements EncodedFrameSink {
        private static final Logger LOGGER = LoggerFactory.getLogger("ST-Media");
        private final EncodedFrameSink delegate;

        public ForwardingFrameSink(EncodedFrameSink delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onEndOfStream() {
            if (delegate!=null) {
                delegate.onEndOfStream();
            }
        }

        @Override
        public void onOutputFormatChanged(int width, int height) {
            if (delegate !=null) {
                delegate.onOutputFormatChanged(width, height);
            }
        }

        @Override
        public void onCodecConfig(ByteBuffer buffer, int offset, int size) {
            if (delegate !=null) {
                delegate.onCodecConfig(buffer, offset,size);
            }
        }

        @Override
        public void onFrame(ByteBuffer buffer, int offset, int size, long pts, int flags) {
            if (delegate !=null) {
                delegate.onFrame(buffer, offset, size, pts, flags);
            }
        }
    }

    void onEndOfStream();
    void onOutputFormatChanged(int width, int height);
    void onCodecConfig(ByteBuffer buffer, int offset, int size);
    void onFrame(ByteBuffer buffer, int offset, int size, long pts, int flags);
}
