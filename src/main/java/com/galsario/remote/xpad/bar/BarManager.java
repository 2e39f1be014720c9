package com.galsario.remote.xpad.bar;

import java.util.ArrayList;

/**
 * The shortcut bars loaded for the session, in the order they were added.
 */
public final class BarManager {
    private static final ArrayList<BarItem> items = new ArrayList<>();

    private BarManager() {
    }

    public static synchronized void add(BarItem item) {
        items.add(item);
    }

    /** A copy, so the caller may walk it while bars are added. */
    public static synchronized ArrayList<BarItem> getItems() {
        return new ArrayList<>(items);
    }
}
