package com.galsario.remote.session.widgetview.mouse;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Where the on-screen mouse buttons sit (left- or right-handed layout).
 */
public interface MouseLayoutRule {
    void applyLayout(Context context, RelativeLayout view, RelativeLayout.LayoutParams lp);
}
