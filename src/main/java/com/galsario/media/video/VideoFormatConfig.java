/*
 * A FormatChain step that builds a fresh video MediaFormat from a MIME type, size, frame rate, bit
 * rate, key frame interval and color format. Unlike ProfileLevelFormat and RepeatFormat, its build
 * ignores the format passed in and returns a new one, so nothing set on the input is carried over.
 * It is built without a builder root. setColorFormat must be called before build for its value to
 * appear in the format.
 */
package com.galsario.media.video;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p/>
 * MediaFormat config for video track
 * <p/>
 * mime - MIME strings for configs
 * width - raw width
 * height - raw height
 * colorFormat - video color format
 * frameRate - video frame rate
 * bitRate - video bit rate,
 * keyFrameInterval - the I-frame interval
 */
@RequiresApi(18)
public class VideoFormatConfig extends FormatConfig {
    private static final Logger logger = LoggerFactory.getLogger("ST-Media");

    final String mime;
    final int width;
    final int height;
    final int frameRate;
    final int bitRate;
    final int keyFrameInterval;
    /**
     * Defaults to the Surface color format, meaning the encoder takes its input from a Surface.
     * setColorFormat can switch it to a buffer format.
     */
    private int colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface;

    public VideoFormatConfig(String mime, int width, int height, int frameRate, int bitRate, int keyFrameInterval) {
        logger.trace("mime=<{}> width={} height={} frameRate={} bitRate={} keyFrameInterval={}",
                mime, width, height, frameRate, bitRate, keyFrameInterval
        );
        this.mime = mime;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.bitRate = bitRate;
        this.keyFrameInterval = keyFrameInterval;
    }

    @Override
    public MediaFormat build(@Nullable MediaFormat input) {
        // The input argument is never read, so keys already set on it are lost.
        final MediaFormat fmt = MediaFormat.createVideoFormat(mime, width, height);
        fmt.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        fmt.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        // The platform reads KEY_I_FRAME_INTERVAL in seconds.
        fmt.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, keyFrameInterval);
        fmt.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);

        logger.trace("fmt=<{}>", fmt);
        return fmt;
    }

    public VideoFormatConfig setColorFormat(int colorFormat) {
        this.colorFormat = colorFormat;
        return this;
    }
}
