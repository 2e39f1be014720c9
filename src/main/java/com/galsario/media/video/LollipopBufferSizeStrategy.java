/*
 * Picks a buffer size from the raw pixel count, in three rising tiers above a default of 256.
 */
package com.galsario.media.video;

import android.os.Build;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import androidx.annotation.RequiresApi;

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
public class LollipopBufferSizeStrategy implements BufferSizeStrategy {
    private static final Logger logger = LoggerFactory.getLogger("ST-Media");
    @Override
    public int computeBufferSize(final int width, final int height, final int normalSize) {
        int bufferSize = 256;
        // Example: 1920x1080 is 2073600, above 983040 but not 2228224, giving 1024; 3840x2160 is
        // 8294400, giving 16384.
        int sizePx = width * height;
        if (sizePx > 960 * 1024){
            bufferSize = 1024;
        }

        if (sizePx > 2176 * 1024) {
            bufferSize = 16384;
        }

        if (sizePx > 8704 * 1024) {
            bufferSize = 1024 * 1024;
        }

        return bufferSize;
    }

    @Override
    public int getVersion() {
        return 1;
    }
}
