/*
 * Defines a functional interface whose one method makes a MediaCodec, with ready-made instances
 * bound to the static methods of CodecFactory for AVC and HEVC encoders and decoders, hardware or
 * software. CodecFactorySelector picks one of these instances for a caller. CodecBlacklist checks
 * a codec name against a fixed list.
 */
package com.galsario.media.video;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

public interface CodecCreator {
    /**
     * Chosen when the interface initializes: the MediaFormat constant on API 16 and above,
     * otherwise the literal. Because it is computed at run time and is not a compile-time
     * constant, reading it forces this interface to initialize.
     */
    String MIME_AVC = VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN ? MediaFormat.MIMETYPE_VIDEO_AVC : "video/avc";
    String MIME_HEVC = "video/hevc";

    @RequiresApi(VERSION_CODES.JELLY_BEAN)
    CodecCreator AVC_ENCODER = CodecFactory::createAvcEncoder;

    @RequiresApi(VERSION_CODES.JELLY_BEAN)
    CodecCreator AVC_DECODER = CodecFactory::createAvcDecoder;

    @RequiresApi(VERSION_CODES.JELLY_BEAN)
    CodecCreator AVC_SOFTWARE_ENCODER = CodecFactory::createAvcSoftwareEncoder;

    @RequiresApi(VERSION_CODES.JELLY_BEAN)
    CodecCreator AVC_SOFTWARE_DECODER = CodecFactory::createAvcSoftwareDecoder;

    @RequiresApi(VERSION_CODES.JELLY_BEAN)
    CodecCreator HEVC_DECODER = CodecFactory::createHevcDecoder;

    @RequiresApi(VERSION_CODES.JELLY_BEAN)
    CodecCreator HEVC_ENCODER = CodecFactory::createHevcEncoder;

    @RequiresApi(VERSION_CODES.LOLLIPOP)
    CodecCreator HEVC_SOFTWARE_ENCODER = CodecFactory::createHevcSoftwareEncoder;

    /**
     * May return null, and the fallback creator from CodecFactorySelector always does, so callers
     * must check the result.
     */
    @Nullable
    MediaCodec createCodec() throws Exception;

    interface CodecFactoryProvider {
        @NonNull
        CodecCreator getFactory();
    }

    class CodecBlacklist {
        private static final String[] blacklist = new String[]{
                "ARC.h264.decode",
        };

        /**
         * Matches the whole name, ignoring case. TextUtils.isEmpty treats null as empty, so a null
         * or empty name is never reported as listed.
         */
        public static boolean isBlacklisted(@NonNull String name) {
            if (!TextUtils.isEmpty(name)) {
                for (String b : blacklist) {
                    if (b.equalsIgnoreCase(name)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
