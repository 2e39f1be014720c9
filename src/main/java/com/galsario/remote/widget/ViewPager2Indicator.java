/*
 * Draws one dot per adapter item of a bound ViewPager2, with the selected page's dot darker.
 * setViewPager detaches from any earlier pager and adapter, then registers a page callback that
 * tracks the current index and an adapter observer that recounts the items; both lead to a redraw.
 * The view sets itself GONE unless there are at least two pages.
 */
package com.galsario.remote.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

/**
 * A row of dots under a ViewPager2, one per page, the current page's dot filled.
 */
public class ViewPager2Indicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;
    /**
     * The item count read from the adapter; it is 0 when the pager had no adapter at bind time.
     */
    private int count;
    private int current;
    private ViewPager2 pager;
    /**
     * Only the adapter present when setViewPager ran is observed, so the pager's adapter must be
     * set before binding.
     */
    private RecyclerView.Adapter<?> adapter;

    private final ViewPager2.OnPageChangeCallback pageCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            current = position;
            invalidate();
        }
    };

    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateCount();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateCount();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateCount();
        }
    };

    public ViewPager2Indicator(Context context) {
        this(context, null);
    }

    public ViewPager2Indicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        gap = 8 * density;
    }

    public void setViewPager(@NonNull ViewPager2 viewPager) {
        // Unregisters from the previous pager so that its page changes no longer move current.
        if (pager != null) {
            pager.unregisterOnPageChangeCallback(pageCallback);
        }
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(dataObserver);
        }
        pager = viewPager;
        adapter = viewPager.getAdapter();
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        viewPager.registerOnPageChangeCallback(pageCallback);
        // Seeds current from the pager, because the callback only reports selections.
        current = viewPager.getCurrentItem();
        updateCount();
    }

    private void updateCount() {
        count = adapter == null ? 0 : adapter.getItemCount();
        setVisibility(count > 1 ? VISIBLE : GONE);
        // A layout pass is needed because the measured width depends on count.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot takes two radii and each gap sits between dots. At density 1 with three pages
        // this is 3*6 + 2*8 = 34px, plus horizontal padding.
        int w = (int) (count * 2 * radius + Math.max(0, count - 1) * gap) + getPaddingLeft() + getPaddingRight();
        int h = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count <= 1) {
            return;
        }
        float total = count * 2 * radius + (count - 1) * gap;
        // Centres the row: x starts at half the leftover width plus one radius, which is the first
        // dot's centre.
        float x = (getWidth() - total) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + gap;
        }
    }
}
