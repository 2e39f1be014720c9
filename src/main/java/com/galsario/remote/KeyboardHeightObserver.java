/*
 * Derives the keyboard size from visible-frame callbacks by subtracting the navigation bar height,
 * and reports changes to a KeyboardHeightListener. Each callback is also forwarded to the
 * NavigationBarTracker delegate. While a keyboard is detected, the delegate receives a content
 * rect extended down by the keyboard height. Width, height and visibility are stored and reported
 * only when they change.
 */
package com.galsario.remote;

import android.content.res.Configuration;
import android.graphics.Rect;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class that's used to listen for keypad changes.
 */
@Deprecated
public final class KeyboardHeightObserver extends ActivitySizeChangeObserver.ActivitySizeListenerAdapter {
    private final Logger logger = LoggerFactory.getLogger("ST-Keyboard");
    public static final int DEFAULT_MIN_KEYBOARD_HEIGHT = 150;

    /**
     * A gap below the content rect that is smaller than this value counts as no keyboard.
     */
    private final int minKeyboardHeight;
    private int keyboardHeight = 0;
    private int keyboardWidth = 0;
    private boolean keyboardVisible;

    private KeyboardHeightListener listener;
    private final NavigationBarTracker delegate;

    public interface KeyboardHeightListener {
        /**
         * Callback for when the size of the keyboard changes
         *
         * @param width  keyboard width
         * @param height keyboard height
         */
        void onKeyboardSizeChanged(int width, int height);
    }

    public KeyboardHeightObserver(int minKeyboardHeight, NavigationBarTracker delegate, KeyboardHeightListener listener) {
        this.minKeyboardHeight = minKeyboardHeight;
        this.delegate = delegate;
        this.listener = listener;
    }

    /**
     * Notifies only when width or height differs from the stored values, so repeated layouts with
     * the same keyboard stay silent; visible means a height above 0.
     */
    private void updateKeyboardSize(int width, int height) {
        if (this.keyboardWidth != width || this.keyboardHeight != height) {
            keyboardWidth = width;
            keyboardHeight = height;
            logger.trace("change to width:{}, height:{}", width, height);
            keyboardVisible = keyboardHeight > 0;
            if (listener != null) {
                listener.onKeyboardSizeChanged(width, height);
            }
        }
    }

    @Override
    public void onVisibleFrameSizeChanged(Rect contentRect, int width, int height, int orientation) {
        // The gap between the window height and the content bottom; for example, height 2000 and
        // bottom 1200 give 800.
        int keyboardHeight = height - contentRect.bottom;
        if (keyboardHeight >= minKeyboardHeight) {
            // Without a delegate no bar is tracked: the shared size, which nothing sets, counts as
            // no bar.
            NavigationBarSize navigationBarSize = delegate != null ? delegate.getNavigationBarSize() : NavigationBarSize.getInstance();
            if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
                // In landscape the bar height is subtracted only if the bar can rotate; the
                // reported width is the navigation bar's width. With a 100-pixel bar that can
                // rotate, 800 − 100 = 700.
                updateKeyboardSize(navigationBarSize.getWidth(),keyboardHeight - (navigationBarSize.isCanRotate() ? navigationBarSize.getHeight() : 0));
            } else {
                updateKeyboardSize(navigationBarSize.getWidth(), keyboardHeight - navigationBarSize.getHeight());
            }
            // Notify delegate KEYBOARD height changed
            if (delegate != null) {
                // Uses the field just updated above, so a bottom of 1200 becomes 1200 + 700 =
                // 1900; the caller's rect is copied and left unchanged.
                Rect adjustContentRect = new Rect(contentRect);
                adjustContentRect.bottom += this.keyboardHeight;
                delegate.onVisibleFrameSizeChanged(adjustContentRect, width, height, orientation);
            }
        } else {
            // Notify delegate KEYBOARD height changed
            if (delegate != null) {
                // Below the threshold the delegate gets the rect unchanged. The size is then reset
                // to 0×0, which notifies the listener only if a keyboard was showing before.
                delegate.onVisibleFrameSizeChanged(contentRect, width, height, orientation);
            }
            updateKeyboardSize(0, 0);
        }
    }

    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    public ActivitySizeChangeObserver.ActivitySizeListener getDelegate() {
        return delegate;
    }

    public int getKeyboardWidth() {
        return keyboardWidth;
    }

    public boolean isKeyboardVisible() {
        return keyboardVisible;
    }

    public void setListener(KeyboardHeightListener listener) {
        this.listener = listener;
    }


}
