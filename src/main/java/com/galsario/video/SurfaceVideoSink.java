/*
 * Keeps a decoder and the current output surface paired so that the decoder gets the surface
 * whichever of the two is set first, and loses it again when the surface is detached. Both setters
 * check for null before calling the decoder.
 */
package com.galsario.video;

import android.view.Surface;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SurfaceVideoSink extends SurfaceSink {
    private final Logger log=LoggerFactory.getLogger("ST-Video");

    private Surface surface;
    private Decoder decoder;

    public SurfaceVideoSink(SinkConfig config) {
        super(config);
        log.trace("");
    }

    @Override
    public void attachSurface(Surface surface) {
        super.attachSurface(surface);
        log.trace("");
        this.surface=surface;
        // The field is read once into a local so that the null check and the call use the same
        // decoder even if setDecoder runs at the same moment.
        Decoder decoder=this.decoder;
        if(null!=decoder) {
            decoder.setSurface(surface);
        }
    }

    @Override
    public void detachSurface(Surface surface) {
        super.detachSurface(surface);
        log.trace("");
        this.surface=null;
        Decoder decoder=this.decoder;
        if(null!=decoder) {
            decoder.setSurface(null);
        }
    }

    /**
     * If a surface is already attached, the new decoder is given it at once. Passing null only
     * drops the reference; the old decoder is not told to release the surface.
     */
    public SurfaceVideoSink setDecoder(Decoder decoder) {
        this.decoder=decoder;
        if(null!=decoder) {
            Surface surface=this.surface;
            if(null!=surface) {
                decoder.setSurface(surface);
            }
        }
        return this;
    }
}
