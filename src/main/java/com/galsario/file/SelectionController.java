/*
 * Holds a list screen's current SelectionState and forwards back presses and clicks to it.
 * Subclasses of SelectionModeBase switch modes through setMode and react to edit-mode changes in
 * onEditModeChanged. Until setMode first runs, events are ignored and back is not consumed.
 */
package com.galsario.file;

import android.view.View;

/**
 * Switches a list screen between its SelectionState modes.
 */
public final class SelectionController {
    private SelectionController() {
    }

    public abstract static class SelectionModeBase {
        protected SelectionState mode;

        protected abstract void onEditModeChanged(boolean inEditMode);

        /**
         * The old mode's onExit runs before the new mode is stored and applied. newMode must not
         * be null, since apply is called on it.
         */
        protected void setMode(SelectionState newMode) {
            if (mode != null) {
                mode.onExit();
            }
            mode = newMode;
            newMode.apply();
        }

        public boolean handleBack() {
            return mode != null && mode.handleAction();
        }

        public void onItemClick(View view) {
            if (mode != null) {
                mode.onItemClick(view);
            }
        }

        public void onItemLongClick(View view, int position) {
            if (mode != null) {
                mode.onItemLongClick(view, position);
            }
        }

        public void onLongClick() {
            if (mode != null) {
                mode.onLongClick();
            }
        }
    }
}
