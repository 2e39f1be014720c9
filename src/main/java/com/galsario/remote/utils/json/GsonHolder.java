/*
 * Creates one Gson at class load and returns that same instance to every caller of get.
 */
package com.galsario.remote.utils.json;

import com.google.gson.Gson;

public final class GsonHolder {
    private static final Gson GSON = new Gson();

    private GsonHolder() {
    }

    public static Gson get() {
        return GSON;
    }
}
