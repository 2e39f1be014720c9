/*
 * Places the right mouse key at the bottom of a RelativeLayout, with its left edge one margin
 * right of the horizontal centre. The view is measured, but its size does not enter the margin.
 * For example, width 1080 and margin 16 give a leftMargin of 540 + 16 = 556.
 */
package com.galsario.remote.session.widgetview.mouse;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.galsario.remote.R;

import com.galsario.remote.utils.ViewUtils;

public class MouseRightLayout implements MouseLayoutRule {

    private final int mode;

    public MouseRightLayout() {
        this.mode = 0;
    }

    @Override
    public void applyLayout(Context context, RelativeLayout view, RelativeLayout.LayoutParams lp) {
        if (context == null || view == null || lp == null) {
            return;
        }

        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.leftMargin = ViewUtils.getScreenWidth(context) / 2
                + (int) context.getResources().getDimension(R.dimen.mouse_key_margin);

    }
}
