package com.galsario.remote.session.ssh;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Root of a terminal screen. While its host is visible it grows the bottom space view by the part
 * of the screen hidden behind the soft keyboard, so the extra keys stay above it.
 */
public class SSHActivityRootView extends LinearLayout implements ViewTreeObserver.OnGlobalLayoutListener {
    private SshHostView host;
    private final Rect visible = new Rect();
    private final int[] location = new int[2];

    public SSHActivityRootView(Context context) {
        super(context);
    }

    public SSHActivityRootView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActivity(SshHostView host) {
        this.host = host;
    }

    @Override
    public void onGlobalLayout() {
        if (host == null || !host.isVisible()) {
            return;
        }
        View space = host.getBottomSpaceView();
        if (space == null) {
            return;
        }
        getWindowVisibleDisplayFrame(visible);
        getLocationOnScreen(location);
        ViewGroup.LayoutParams params = space.getLayoutParams();
        int hidden = Math.max(0, location[1] + getHeight() - visible.bottom);
        if (params.height != hidden) {
            params.height = hidden;
            space.setLayoutParams(params);
        }
    }

    /** Takes the system window insets as padding at the top and sides. */
    public static class RootInsetsListener implements View.OnApplyWindowInsetsListener {
        @NonNull
        @Override
        public WindowInsets onApplyWindowInsets(@NonNull View v, @NonNull WindowInsets insets) {
            v.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                    insets.getSystemWindowInsetRight(), 0);
            return insets;
        }
    }
}
