package com.galsario.remote.session.widgetview.mouse;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * One on-screen mouse button; the subclass inflates its layout into this frame.
 */
public abstract class MouseKeyView extends FrameLayout {
    public MouseKeyView(Context context) {
        super(context);
    }

    public abstract ImageView getImageView();

    public abstract void setKeyClickable(boolean clickable);
}
