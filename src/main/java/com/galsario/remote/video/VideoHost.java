package com.galsario.remote.video;

import android.content.Context;

/**
 * a host used to holding a {@link VideoSurface} collection
 */
public interface VideoHost {

    Context getContext();

    /**
     * Adds the surface's view to the host's collection.
     */
    void addView(VideoSurface view);

    void removeView(VideoSurface view);
}
