/*
 * Base type for steps that add settings to an Android MediaFormat inside a FormatChain builder.
 * Subclasses override build to change the format or replace it, and the class also exposes AVC and
 * HEVC MIME constants.
 */
package com.galsario.media.video;

import android.media.MediaFormat;

/**
 * <p/>
 * To append new config into {@link android.media.MediaFormat}
 */
public abstract class FormatConfig extends FormatChain.Builder.BuilderBase<MediaFormat> {
    public static final String MIME_AVC = MediaFormat.MIMETYPE_VIDEO_AVC;
    public static final String MIME_HEVC = MediaFormat.MIMETYPE_VIDEO_HEVC;

    public FormatConfig() {
    }

    public FormatConfig(FormatChain.Builder<MediaFormat> root) {
        super(root);
    }
}
