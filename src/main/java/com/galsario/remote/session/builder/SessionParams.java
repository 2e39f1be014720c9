package com.galsario.remote.session.builder;

import android.content.Context;

/**
 * What a desktop session needs from the app while it runs.
 */
public interface SessionParams {
    Context getContext();
}
