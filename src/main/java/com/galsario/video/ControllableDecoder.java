package com.galsario.video;

import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

/**
 * A decoder input that frames are pushed into: a format first, then buffers.
 */
public interface ControllableDecoder {

    void onFormat(@Nullable Decoder.VideoFormat format);

    void onBuffer(@Nullable Decoder.VideoBufferInfo info, ByteBuffer buffer);

    /**
     * Writes into an attached ControllableDecoder. With none attached, writes are dropped.
     */
    class BaseVideoSink {
        private volatile ControllableDecoder decoder;

        public BaseVideoSink(ControllableDecoder decoder) {
            this.decoder = decoder;
        }

        public void attach(@Nullable ControllableDecoder decoder) {
            this.decoder = decoder;
        }

        public void writeFormat(@Nullable Decoder.VideoFormat format) {
            final ControllableDecoder decoder = this.decoder;
            if (decoder != null) {
                decoder.onFormat(format);
            }
        }

        public void writeBuffer(@Nullable Decoder.VideoBufferInfo info, ByteBuffer buffer) {
            final ControllableDecoder decoder = this.decoder;
            if (decoder != null) {
                decoder.onBuffer(info, buffer);
            }
        }
    }
}
