/*
 * Draws a circular progress ring with an optional icon in its centre. setValue clamps its input
 * and redraws. onDraw paints a full light-grey track, then a blue arc from the top whose sweep
 * grows with the value, then the icon inset by a quarter of the width.
 */
package com.galsario.remote.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

/**
 * A transfer's progress: a ring filled to the percentage (0..100) around a status icon.
 */
public class ProgressIconView extends View {
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float value;
    private Drawable icon;

    public ProgressIconView(Context context) {
        this(context, null);
    }

    public ProgressIconView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // A 2dp stroke shared by both paints; onDraw also uses it as the inset.
        float stroke = 2 * context.getResources().getDisplayMetrics().density;
        track.setStyle(Paint.Style.STROKE);
        track.setStrokeWidth(stroke);
        track.setColor(Color.LTGRAY);
        arc.setStyle(Paint.Style.STROKE);
        arc.setStrokeWidth(stroke);
        arc.setColor(0xFF1E88E5);
    }

    /** Percentage, 0 to 100. */
    public void setValue(float value) {
        // Out-of-range input is clamped, so 120 becomes 100 and -5 becomes 0.
        this.value = Math.max(0, Math.min(100, value));
        invalidate();
    }

    public float getValue() {
        return value;
    }

    public void setIcon(@DrawableRes int resId) {
        // A resource id of 0 clears the icon instead of looking up a drawable.
        icon = resId == 0 ? null : ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred size is 32dp square. resolveSize lets an exact size or a smaller limit
        // from the parent win.
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = track.getStrokeWidth();
        // Pulls the oval in by the stroke width so the stroked edge is not clipped at the view's
        // border.
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(bounds, track);
        // -90 degrees is twelve o'clock and each percent is 3.6 degrees, so a value of 25 sweeps
        // 90 degrees clockwise.
        canvas.drawArc(bounds, -90, value * 3.6f, false, arc);
        if (icon != null) {
            // The icon takes the middle half of the view: in a 64px view it spans 16..48.
            int pad = getWidth() / 4;
            icon.setBounds(pad, pad, getWidth() - pad, getHeight() - pad);
            icon.draw(canvas);
        }
    }
}
