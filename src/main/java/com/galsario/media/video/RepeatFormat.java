/*
 * A FormatChain step that sets KEY_REPEAT_PREVIOUS_FRAME_AFTER on the incoming MediaFormat and
 * returns that same object. The key tells an encoder fed from a Surface to repeat the last frame
 * when no new frame arrives within the interval.
 */
package com.galsario.media.video;

import android.media.MediaFormat;
import android.os.Build.VERSION_CODES;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @see MediaFormat#KEY_REPEAT_PREVIOUS_FRAME_AFTER
 */
@RequiresApi(VERSION_CODES.KITKAT)
public class RepeatFormat extends FormatConfig {
    private static final Logger logger = LoggerFactory.getLogger("ST-Media");

    /**
     * Interval in whole seconds.
     */
    final int repeatInterval;

    public RepeatFormat(FormatChain.Builder<MediaFormat> builder, int repeatInterval) {
        super(builder);
        logger.trace("repeatInterval=<{}>", repeatInterval);
        this.repeatInterval = repeatInterval;
    }

    @Override
    public MediaFormat build(@Nullable MediaFormat input) {
        if (input != null) {
            // The key takes microseconds, so an interval of 2 becomes 2,000,000. A null input is
            // returned unchanged.
            input.setLong(MediaFormat.KEY_REPEAT_PREVIOUS_FRAME_AFTER, TimeUnit.SECONDS.toMicros(repeatInterval));
        }
        logger.trace("fmt=<{}>", input);
        return input;
    }
}
