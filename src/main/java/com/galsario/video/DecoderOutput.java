/*
 * Maps a stream codec number to a video MIME type and builds a MediaCodec decoder for it.
 * DefaultFactory picks HEVC only for codec 1; any other value, including 0 and unknown numbers,
 * falls back to AVC. CreatedCodec pairs the decoder with the MIME type chosen.
 */
package com.galsario.video;

import android.media.MediaCodec;

import androidx.annotation.NonNull;

import java.io.IOException;

/**
 * Creates the MediaCodec for a stream codec (0 AVC, 1 HEVC).
 */
public interface DecoderOutput {

    String MIME_AVC = "video/avc";
    String MIME_HEVC = "video/hevc";

    @NonNull
    CreatedCodec create(int codec) throws IOException;

    class CreatedCodec {
        public final MediaCodec codec;
        public final String mimeType;

        public CreatedCodec(MediaCodec codec, String mimeType) {
            this.codec = codec;
            this.mimeType = mimeType;
        }
    }

    class DefaultFactory implements DecoderOutput {
        @NonNull
        @Override
        public CreatedCodec create(int codec) throws IOException {
            final String mime = codec == 1 ? MIME_HEVC : MIME_AVC;
            // createDecoderByType throws IOException when no decoder for the type can be made, and
            // create passes it on.
            return new CreatedCodec(MediaCodec.createDecoderByType(mime), mime);
        }
    }
}
