/*
 * Keeps a list of ViewInfo windows and remembers the one most recently selected by a click. add
 * ignores entries already present by equals. selectAt maps the click into the given view's window
 * coordinates and picks the first matching window. The annotations require the main thread, and
 * the list has no locking.
 */
package com.galsario.remote;

import android.graphics.Point;

import androidx.annotation.Nullable;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import androidx.annotation.VisibleForTesting;

import com.galsario.remote.session.input.CoordinateMapper;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionSizeManager {
    private final Logger logger = LoggerFactory.getLogger("ST-View");
    private final List<ViewInfo> sizes = new ArrayList<>();
    @Nullable
    private ViewInfo current;

    @MainThread
    public void add(@NonNull ViewInfo info) {
        if (!sizes.contains(info)) {
            sizes.add(info);
            logger.debug("Session ActivitySizeManager add info:{}, size:{}", info, sizes.size());
        }
    }

    @Nullable
    @MainThread
    public ViewInfo selectAt(@NonNull ViewInfo view, int x, int y) {
        // Convert the click coordinate into the coordinate system of the window rectangle
        final Point point = CoordinateMapper.mapPoint(view.getWindowRect(), new Point(x, y));
        // Outside the given view, the first registered window in insertion order that contains the
        // point wins. If none matches, current keeps its earlier value, and the given view is used
        // only when current was never set.
        if (!view.getWindowRect().contains(point.x, point.y)) {
            ViewInfo candidate = null;
            for (ViewInfo viewInfo : sizes) {
                if (viewInfo.getWindowRect().contains(point.x, point.y)) {
                    candidate = viewInfo;
                    current = candidate;
                    break;
                }
            }
        } else {
            current = view;
        }
        if (current == null) {
            current = view;
        }
        return current;
    }

    @VisibleForTesting
    public int size() {
        return sizes.size();
    }

    @MainThread
    public void remove(@NonNull ViewInfo info) {
        // current is not cleared here, so selectAt may still return a ViewInfo removed from the
        // list.
        sizes.remove(info);
        logger.debug("Session ActivitySizeManager remove info:{}, size:{}", info, sizes.size());
    }
}
