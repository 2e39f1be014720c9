/*
 * Static methods that build MediaCodec instances, either by MIME type, where the platform picks
 * the codec, or by a fixed codec name. Each method is the target of a CodecCreator constant. A
 * failure inside MediaCodec reaches the caller as an exception, not as a null result.
 */
package com.galsario.media.video;

import android.media.MediaCodec;

public final class CodecFactory {
    static {
        // touches CodecCreator so that it is initialized first
        String mimeAvc = CodecCreator.MIME_AVC;
    }

    public static MediaCodec createAvcEncoder() throws Exception {
        return MediaCodec.createEncoderByType("video/avc");
    }

    public static MediaCodec createAvcDecoder() throws Exception {
        return MediaCodec.createDecoderByType("video/avc");
    }

    public static MediaCodec createAvcSoftwareEncoder() throws Exception {
        // Asks for one specific codec by name, so this fails on a device that lacks it instead of
        // falling back to another codec.
        return MediaCodec.createByCodecName("OMX.google.h264.encoder");
    }

    public static MediaCodec createAvcSoftwareDecoder() throws Exception {
        return MediaCodec.createByCodecName("OMX.google.h264.decoder");
    }

    public static MediaCodec createHevcDecoder() throws Exception {
        return MediaCodec.createDecoderByType("video/hevc");
    }

    public static MediaCodec createHevcEncoder() throws Exception {
        return MediaCodec.createEncoderByType("video/hevc");
    }

    public static MediaCodec createHevcSoftwareEncoder() throws Exception {
        return MediaCodec.createByCodecName("OMX.google.hevc.decoder");
    }
}
