// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong;

import android.content.Context;

import com.galsario.remote.fulong.FulongConfig;

/** Library-wide start-up: keeps the application context. */
public final class FulongManager {
    private static final FulongManager INSTANCE = new FulongManager();
    private Context context;

    public static FulongManager getInstance() { return INSTANCE; }

    public void init(FulongConfig config) {
        context = config.getContext();
    }

    public Context getContext() { return context; }
}
