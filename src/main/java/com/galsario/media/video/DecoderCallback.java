/*
 * Declares the three events a decoder reports: a format change, a decoded frame with its metadata
 * and bytes, and the decoder start. DelegatingDecoderCallback forwards each event unchanged to a
 * wrapped callback, or drops it when none was given, so a subclass can override only the events it
 * needs.
 */
package com.galsario.media.video;

import java.nio.ByteBuffer;

public interface DecoderCallback {
    void onFormatChanged(Decoder decoder, Decoder.VideoFormat fmt);

    void onFrameDecoded(Decoder decoder, Decoder.VideoBufferInfo info, ByteBuffer buffer);

    void onDecoderStarted(Decoder decoder);

    public class DelegatingDecoderCallback implements DecoderCallback {
        private final DecoderCallback delegate;

        public DelegatingDecoderCallback(DecoderCallback delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onDecoderStarted(Decoder decoder) {
            if (delegate != null) {
                delegate.onDecoderStarted(decoder);
            }
        }

        @Override
        public void onFrameDecoded(Decoder decoder, Decoder.VideoBufferInfo info, ByteBuffer buffer) {
            if (delegate != null) {
                delegate.onFrameDecoded(decoder, info, buffer);
            }
        }

        @Override
        public void onFormatChanged(Decoder decoder, Decoder.VideoFormat fmt) {
            if (delegate != null) {
                delegate.onFormatChanged(decoder, fmt);
            }
        }
    }
}
