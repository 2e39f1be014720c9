/*
 * Picks a buffer size from the frame area counted in 256-pixel units, with a larger top tier only
 * on API 29 and up.
 */
package com.galsario.media.video;

import android.os.Build;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import androidx.annotation.RequiresApi;

@RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
public class DefaultBufferSizeStrategy implements BufferSizeStrategy {
    private static final Logger logger = LoggerFactory.getLogger("ST-Media");

    @Override
    public int computeBufferSize(final int width, final int height, final int normalSize) {
        int bufferSize = 512;
        // Example: 1920x1080 gives 8100, above 3600 but not 8192, so 2048; thresholds are checked
        // in rising order, so the last match wins.
        int sizeBc = width * height / 256;
        if (sizeBc > 60 * 60) {
            bufferSize = 2048;
        }
        if (sizeBc > 128 * 64) {
            bufferSize = 16384;
        }
        if (sizeBc > 138 * 160) {
            bufferSize = 32768;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (sizeBc > 192 * 192) {
                bufferSize = 131072;
            }
        }
        return bufferSize;
    }

    @Override
    public int getVersion() {
        return 1;
    }
}
