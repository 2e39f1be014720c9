/*
 * Shows a path as a horizontal row of text segments, one per folder, with a separator between
 * neighbours. Each setBrowseItems call discards the old children and rebuilds the row, and the
 * string and array overloads both end in the list overload. A tap on a segment calls the
 * registered callback, if one is set, with that segment's text and its index among the items.
 */
package com.galsario.remote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The breadcrumb bar of the remote file browser: one clickable segment per folder of the current
 * path, separated by "›". A click reports the segment's text and index to the callback.
 */
public class PathBarView extends LinearLayout {
    public interface Callback {
        boolean onItemClick(String itemId, int position);
    }

    private Callback callback;

    public PathBarView(Context context) {
        this(context, null);
    }

    public PathBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** A path such as "/home/user": split into its folders. */
    public void setBrowseItems(CharSequence path) {
        List<String> items = new ArrayList<>();
        // Splits on both '/' and '\\'. For "/home/user" this gives "", "home" and "user"; the
        // empty piece is dropped, which leaves two segments. Doubled or trailing separators are
        // dropped the same way.
        for (String s : path.toString().split("[/\\\\]")) {
            if (!s.isEmpty()) {
                items.add(s);
            }
        }
        setBrowseItems(items);
    }

    public void setBrowseItems(String[] items) {
        setBrowseItems(Arrays.asList(items));
    }

    public void setBrowseItems(List<? extends CharSequence> items) {
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                // Separators go only between items, get no click listener, and never reach the
                // callback.
                addView(segment("›"));
            }
            final String label = items.get(i).toString();
            // This is the index among the items, not among the child views. The second folder is
            // child 2, because a separator comes before it.
            final int position = i;
            TextView item = segment(label);
            item.setOnClickListener(v -> {
                if (callback != null) {
                    callback.onItemClick(label, position);
                }
            });
            addView(item);
        }
    }

    private TextView segment(String text) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // A 6dp padding converted to pixels, so at density 2 it is 12px on each side.
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }
}
