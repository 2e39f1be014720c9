package com.galsario.file;

import android.view.View;

/**
 * One mode of a list screen (browsing or editing). apply() sets the screen up for the mode.
 */
public abstract class SelectionState {
    public abstract void apply();

    /** Back key in this mode; true when consumed. */
    public boolean handleAction() {
        return false;
    }

    public void enterEditMode() {
    }

    public void onItemClick(View view) {
    }

    public void onItemLongClick(View view, int position) {
    }

    public void onLongClick() {
    }

    public void onExit() {
    }
}
