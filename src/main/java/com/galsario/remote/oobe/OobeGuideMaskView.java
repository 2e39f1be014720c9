/*
 * Draws a translucent black layer over the whole view with the highlighted rectangle left clear.
 * setHighlightRect stores a screen-space rectangle and asks for a redraw, and onDraw converts it
 * to the view's own coordinates on every pass, so the clear area stays over its target if the view
 * moves on screen.
 */
package com.galsario.remote.oobe;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * The first-run guide's overlay: dims the screen except the highlighted item, whose rectangle is
 * given in screen coordinates.
 */
public class OobeGuideMaskView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    @Nullable
    private RectF highlightRect;

    public OobeGuideMaskView(Context context) {
        this(context, null);
    }

    public OobeGuideMaskView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.argb(0xA0, 0, 0, 0));
        // With even-odd filling, the highlight rectangle added inside the full-view rectangle
        // becomes a hole: pixels covered by both shapes stay clear.
        path.setFillType(Path.FillType.EVEN_ODD);
    }

    public void setHighlightRect(@Nullable RectF rectOnScreen) {
        highlightRect = rectOnScreen;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        path.reset();
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (highlightRect != null) {
            int[] location = new int[2];
            getLocationOnScreen(location);
            RectF local = new RectF(highlightRect);
            // Screen to local coordinates: with the view at screen (0, 80), a highlight of (100,
            // 200, 300, 260) becomes (100, 120, 300, 180).
            local.offset(-location[0], -location[1]);
            path.addRect(local, Path.Direction.CW);
        }
        canvas.drawPath(path, paint);
    }
}
