/*
 * A FormatChain step that writes a codec profile and level onto the MediaFormat it receives and
 * returns that same object. The class is marked for API 23 (M) and above.
 */
package com.galsario.media.video;

import android.media.MediaFormat;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p/>
 * Profile and level format config
 */
@RequiresApi(Build.VERSION_CODES.M)
public class ProfileLevelFormat extends FormatConfig {
    private static final Logger logger = LoggerFactory.getLogger("ST-Media");

    final int profile;
    final int level;

    public ProfileLevelFormat(FormatChain.Builder<MediaFormat> builder, int profile, int level) {
        super(builder);
        logger.trace("profile=0x{} level=0x{}", Integer.toHexString(profile), Integer.toHexString(level));
        this.profile = profile;
        this.level = level;
    }

    @Override
    public MediaFormat build(@Nullable MediaFormat input) {
        // A null input sets nothing, and build returns null.
        if (input != null) {
            input.setInteger(MediaFormat.KEY_PROFILE, profile);
            input.setInteger(MediaFormat.KEY_LEVEL, level);
        }
        logger.trace("fmt=<{}>", input);
        return input;
    }
}
