/*
 * Callback for selection changes that reports whether selection is active together with a set of
 * string ids.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import java.util.Set;

public interface OnSelectionChangedListener {
    void onSelectionChanged(boolean selecting, Set<String> id);
}
