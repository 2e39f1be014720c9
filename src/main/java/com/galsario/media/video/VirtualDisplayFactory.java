/*
 * Abstracts creating a VirtualDisplay of a given size that renders into a Surface.
 */
package com.galsario.media.video;

import android.hardware.display.VirtualDisplay;
import android.view.Surface;

public interface VirtualDisplayFactory {

    public VirtualDisplay createDisplay(int width, int height, Surface surface);
}
