package com.galsario.remote.session.input;

import android.graphics.Point;
import android.graphics.Rect;

import androidx.annotation.NonNull;

/**
 * Maps a point given relative to a view's window rectangle into window coordinates.
 */
public final class CoordinateMapper {
    private CoordinateMapper() {
    }

    @NonNull
    public static Point mapPoint(@NonNull Rect windowRect, @NonNull Point point) {
        return new Point(windowRect.left + point.x, windowRect.top + point.y);
    }
}
