package com.galsario.remote.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The group list of the server-list filter popup: a RecyclerView that grows with its content up
 * to a maximum height and scrolls beyond it.
 */
public class GroupFilterRecyclerView extends RecyclerView {
    private int maxHeight;

    public GroupFilterRecyclerView(Context context) {
        super(context);
    }

    public GroupFilterRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (maxHeight > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}
