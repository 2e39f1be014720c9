package com.galsario.video;

import android.view.Surface;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

/**
 * A DecoderSurface fed by a view: the view attaches its Surface when created and detaches it when
 * destroyed.
 */
public class SurfaceSink implements DecoderSurface {
    private final SinkConfig config;
    private volatile Surface attached;

    public SurfaceSink(SinkConfig config) {
        this.config = config;
    }

    public SinkConfig getConfig() {
        return config;
    }

    @Nullable
    public Surface getAttachedSurface() {
        return attached;
    }

    @CallSuper
    @Override
    public void attachSurface(Surface surface) {
        attached = surface;
    }

    @CallSuper
    @Override
    public void detachSurface(Surface surface) {
        if (attached == surface) {
            attached = null;
        }
    }
}
