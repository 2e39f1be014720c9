package com.galsario.video;

import androidx.annotation.Nullable;

import inputhost.InputHost;
import viewcontext.ViewContextSupplier;

/**
 * What a surface sink learns from its player: the input host of the session view and a supplier of
 * the view's context.
 */
public class SinkConfig {
    private volatile InputHost inputHost;
    private volatile ViewContextSupplier contextSupplier;

    public SinkConfig setInputHost(@Nullable InputHost inputHost) {
        this.inputHost = inputHost;
        return this;
    }

    @Nullable
    public InputHost getInputHost() {
        return inputHost;
    }

    public SinkConfig setContextSupplier(@Nullable ViewContextSupplier contextSupplier) {
        this.contextSupplier = contextSupplier;
        return this;
    }

    @Nullable
    public ViewContextSupplier getContextSupplier() {
        return contextSupplier;
    }
}
