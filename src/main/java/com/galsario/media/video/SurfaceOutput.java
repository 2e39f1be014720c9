package com.galsario.media.video;

import android.view.Surface;

/**
 * Takes the surface to draw into; null detaches the current one.
 */
public interface SurfaceOutput {
    void attachSurface(Surface surface);
}
