package com.galsario.remote.xpad;

import android.view.View;

/**
 * Hears the key tapped on a key map tab; the view's tag is its KeyMapItems.KeyMapEntry.
 */
public interface KeyMapTabHost {
    void onKeyItemClick(View targetView);
}
