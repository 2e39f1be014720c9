/*
 * Callback set for screen state, visibility, refresh, rotation and dismiss events.
 */
package com.galsario.remote;

public interface ScreenListener {

    void onStateChanged(String state, boolean launch);

    void onVisibilityChanged(boolean visible);

    void onRefresh();

    void onRotation(final int rotation);

    void onDismiss();
}
