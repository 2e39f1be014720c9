package com.galsario.remote.xpad.editor;

import com.galsario.remote.xpad.profile.dao.WidgetInfo;

/**
 * The layout editor as its widgets and the widget wizard see it.
 */
public interface WidgetEditor {
    void addWidget(WidgetInfo info);

    void updateWidget(WidgetDragController target, WidgetInfo info);

    /** How many items (keys, buttons) one widget may hold. */
    int getMaxItems();

    /** Snap grid in pixels; 0 places widgets freely. */
    int getGridSize();

    void onWidgetLongPress(WidgetDragController controller);
}
