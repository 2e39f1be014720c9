package com.galsario.remote.video;

import android.content.Context;
import android.view.View;

import inputhost.InputHost;

/**
 * A view surface used by {@link VideoHost}
 */
public interface VideoSurface {

    /**
     * Initialize the surface
     *
     * @param nh
     * @param context
     */
    void init(InputHost nh, Context context);

    /**
     * Get the surface content for adding into host container
     *
     * @return a view presenting the content
     */
    View getView();

    /**
     * Used for touch events on this surface's content.
     */
    void setTouchListener(View.OnTouchListener listener);
}
