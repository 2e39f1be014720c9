/*
 * Static helper returning a fresh, unconfigured picture-in-picture parameters builder.
 */
package com.galsario.remote.session;

import android.app.PictureInPictureParams;

public final class PipParamsFactory {
    final static public PictureInPictureParams.Builder createPipParamsBuilder() {
        return new PictureInPictureParams.Builder();
    }
}
