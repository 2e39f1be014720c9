/*
 * Holds the geometry of a rendered view: a zoom ratio, four edge offsets, a surface size, a window
 * rectangle and a display id. Every setter returns the same instance so calls can be chained, and
 * no setter checks its input. Zoom starts at 1.0 and every other number starts at 0 until set.
 */
package com.galsario.remote;

import android.graphics.Rect;

import androidx.annotation.NonNull;

public class ViewInfo {
    private float zoomRatio = 1.0f;
    private int offsetLeft;
    private int offsetTop;
    private int offsetRight;
    private int offsetBottom;
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * Always the same Rect object. setWindowRect copies coordinates into it and getWindowRect
     * hands out this instance, so a caller that changes the returned Rect changes this ViewInfo.
     */
    @NonNull
    private final Rect windowRect = new Rect();

    private int displayId;


    public float getZoomRatio() {
        return zoomRatio;
    }

    public int getOffsetLeft() {
        return offsetLeft;
    }

    public int getOffsetTop() {
        return offsetTop;
    }

    public int getOffsetRight() {
        return offsetRight;
    }

    public int getOffsetBottom() {
        return offsetBottom;
    }

    public int getSurfaceWidth() {
        return surfaceWidth;
    }

    public int getSurfaceHeight() {
        return surfaceHeight;
    }

    @NonNull
    public Rect getWindowRect() {
        return windowRect;
    }

    public int getDisplayId() {
        return displayId;
    }

    public ViewInfo setZoomRatio(float zoomRatio) {
        this.zoomRatio = zoomRatio;
        return this;
    }

    public ViewInfo setOffsetLeft(int offsetLeft) {
        this.offsetLeft = offsetLeft;
        return this;
    }

    public ViewInfo setOffsetTop(int offsetTop) {
        this.offsetTop = offsetTop;
        return this;
    }

    public ViewInfo setOffsetRight(int offsetRight) {
        this.offsetRight = offsetRight;
        return this;
    }

    public ViewInfo setOffsetBottom(int offsetBottom) {
        this.offsetBottom = offsetBottom;
        return this;
    }

    public ViewInfo setSurfaceWidth(int surfaceWidth) {
        this.surfaceWidth = surfaceWidth;
        return this;
    }

    public ViewInfo setSurfaceHeight(int surfaceHeight) {
        this.surfaceHeight = surfaceHeight;
        return this;
    }

    /**
     * A null rect leaves the current coordinates unchanged. Otherwise the four edges are copied,
     * so later changes to the argument do not affect this object.
     */
    public ViewInfo setWindowRect(Rect rect) {
        if (rect != null) {
            windowRect.top = rect.top;
            windowRect.bottom = rect.bottom;
            windowRect.left = rect.left;
            windowRect.right = rect.right;
        }
        return this;
    }

    public ViewInfo setDisplayId(int displayId) {
        this.displayId = displayId;
        return this;
    }

    /**
     * Lists every field, with windowRect in Rect's own string form.
     */
    @Override
    public String toString() {
        return "ViewInfo{" +
                "zoomRatio=" + zoomRatio +
                ", offsetLeft=" + offsetLeft +
                ", offsetTop=" + offsetTop +
                ", offsetRight=" + offsetRight +
                ", offsetBottom=" + offsetBottom +
                ", surfaceWidth=" + surfaceWidth +
                ", surfaceHeight=" + surfaceHeight +
                ", windowRect=" + windowRect +
                ", displayId=" + displayId +
                '}';
    }
}
