/*
 * Immutable start-up settings for the backend library, built once through Builder; the only value
 * held is the context.
 */
package com.galsario.remote.fulong;

import android.content.Context;

/**
 * Start-up settings of the backend library: the application context.
 */
public class FulongConfig {
    private final Context context;

    private FulongConfig(Builder builder) {
        context = builder.context;
    }

    public Context getContext() {
        return context;
    }

    public static class Builder {
        private final Context context;

        /**
         * The context is kept as given, null included.
         */
        public Builder(Context context) {
            this.context = context;
        }

        public FulongConfig build() {
            return new FulongConfig(this);
        }
    }
}
