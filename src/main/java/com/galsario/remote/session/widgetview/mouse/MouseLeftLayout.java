/*
 * Positions the left mouse key view by adding rules and margins to the given RelativeLayout
 * params, changing them in place without setting them on any view.
 */
package com.galsario.remote.session.widgetview.mouse;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.galsario.remote.R;

import com.galsario.remote.utils.ViewUtils;

public class MouseLeftLayout implements MouseLayoutRule {

    private final int mode;

    /**
     * mode is fixed at 0 here, which selects the bottom-left placement in applyLayout.
     */
    public MouseLeftLayout() {
        this.mode = 0;
    }

    @Override
    public void applyLayout(Context context, RelativeLayout view, RelativeLayout.LayoutParams lp) {
        // Any null argument leaves the params untouched.
        if (context == null || view == null || lp == null) {
            return;
        }
        // Measuring with UNSPECIFIED specs yields the view's natural size, which the margin
        // arithmetic below reads.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        switch (mode) {
            case 0:
                // 左下
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // Puts the right edge one margin left of the horizontal centre of the width from
                // ViewUtils.getScreenWidth. For example, width 1080, measured width 200 and margin
                // 16 give 540 - 200 - 16 = 324.
                lp.leftMargin = ViewUtils.getScreenWidth(context) / 2
                        - view.getMeasuredWidth()
                        - (int) context.getResources().getDimension(R.dimen.mouse_key_margin);
                break;
            case 1:
                // 底部靠齊
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
            case 2:
                // 置中
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                break;
            case 3:
                // 對齊左側中心
                lp.topMargin = ViewUtils.getScreenHeight(context) / 2
                        - view.getMeasuredHeight()
                        - ViewUtils.dpToPx(
                        context,
                        (int) context.getResources().getDimension(R.dimen.mouse_key_margin)
                );
                break;
            case 4:
                // 對齊右側中心
                lp.topMargin = ViewUtils.getScreenHeight(context) / 2
                        - view.getMeasuredHeight()
                        - ViewUtils.dpToPx(
                        context,
                        (int) context.getResources().getDimension(R.dimen.mouse_key_margin)
                );
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
        }
    }
}
