// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong;

import com.google.gson.Gson;

public final class GsonHolder {
    private static final Gson GSON = new Gson();

    private GsonHolder() {
    }

    public static Gson get() { return GSON; }
}
