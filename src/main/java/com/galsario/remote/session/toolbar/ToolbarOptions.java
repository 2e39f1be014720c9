package com.galsario.remote.session.toolbar;

import android.util.SparseIntArray;

import java.util.Observable;

/**
 * Sizes the toolbar's popups share: the row height of each item view type. A change notifies the
 * observable with the view type (Integer).
 */
public final class ToolbarOptions {
    private ToolbarOptions() {
    }

    public interface OptionsProvider {
        Observable getObservable();

        /** The row height in px for viewType, 0 when unknown. */
        int get(int viewType);
    }

    /** Row heights kept per view type. */
    public static class RowHeights implements OptionsProvider {
        private final SparseIntArray heights = new SparseIntArray();
        private final Observable observable = new Observable() {
            @Override
            public void notifyObservers(Object arg) {
                setChanged();
                super.notifyObservers(arg);
            }
        };

        @Override
        public Observable getObservable() {
            return observable;
        }

        @Override
        public int get(int viewType) {
            return heights.get(viewType);
        }

        public void set(int viewType, int height) {
            if (heights.get(viewType) != height) {
                heights.put(viewType, height);
                observable.notifyObservers(viewType);
            }
        }
    }
}
