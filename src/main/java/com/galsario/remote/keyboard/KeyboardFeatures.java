package com.galsario.remote.keyboard;

/**
 * Keyboard capabilities the remote side supports (0: the extended key mode).
 */
public interface KeyboardFeatures {
    boolean isSupported(int feature);
}
