package com.galsario.remote.session.widgetview;

import android.graphics.Point;

/**
 * Where the arrow-key pad sits in each orientation, and whether it is shown.
 */
public interface ArrowKeyStore {
    void savePosition(Point point);

    Point getPosition();

    void saveLandscapePosition(Point point);

    Point getLandscapePosition();

    void setEnabled(boolean enabled);

    boolean isEnabled();
}
