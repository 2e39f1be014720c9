package com.galsario.video;

import android.view.Surface;

import androidx.annotation.Nullable;

/**
 * The output a decoder renders into. The view side attaches and detaches its Surface.
 */
public interface DecoderSurface {

    void attachSurface(Surface surface);

    void detachSurface(Surface surface);

    /**
     * Given to a decoder with setSurfaceHolder; told about each frame the decoder outputs.
     */
    interface Holder {
        @Nullable
        DecoderSurface getSurface();

        void onFrameRendered(Decoder.VideoBufferInfo info);
    }
}
