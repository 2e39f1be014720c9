/*
 * Hosts a KeyboardView built from XML in a non-focusable popup spanning the width of a parent
 * view. The popup height is the fixed height if set, else the minimum, else the screen height, and
 * the sum of per-type key heights lifts it. show builds the view and popup lazily and places them.
 * hide disables the keyboard, reports a 0x0 size, installs a no-op action listener and drops both
 * the view and the popup. invalidate rebuilds the keyboard when the screen width or resolved
 * height has changed, carrying latched sticky keys over. Size changes reach the size listener from
 * a global layout listener, deduplicated against the last reported size, and the change listener
 * hears about shown, hidden and replaced keyboards.
 */
package com.galsario.remote.keyboard.mvp.view.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.annotation.Nullable;

import com.galsario.remote.utils.ViewUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class KeyboardPopupView implements keyboardview.CustomKeyboardView {
    private final Logger logger = LoggerFactory.getLogger("ST-Keyboard");

    private final Activity activity;
    private final int keyboardId;
    private final int layoutRes;
    private final int keyboardXmlRes;

    private ViewGroup parentView;
    private PopupWindow popupWindow;
    private MyKeyBoardView keyboardView;
    private SizeListener listener;
    private KeyboardListener changeListener;
    private KeyboardView.OnKeyboardActionListener actionListener;
    private final SparseIntArray keyHeights = new SparseIntArray();
    /**
     * 0 when built with the four-argument constructor, which makes resolveHeight skip this step.
     */
    private int minHeight;
    /**
     * 0 means no fixed height has been set. Only setFixedHeight changes it.
     */
    private int fixedHeight;
    /**
     * Last size sent to the size listener; compared in notifySizeChanged to suppress repeats.
     */
    private int lastWidth;
    private int lastHeight;


    /**
     * The context must be an Activity, since the cast throws otherwise. Window metrics and screen
     * sizes are read through it.
     */
    public KeyboardPopupView(final Context context, final int keyboardId, final int layoutRes, final int keyboardXmlRes, final int minHeight) {
        activity = (Activity) context;
        this.keyboardId = keyboardId;
        this.layoutRes = layoutRes;
        this.keyboardXmlRes = keyboardXmlRes;
        this.minHeight = minHeight;
    }

    public KeyboardPopupView(final Context context, final int keyboardId, final int layoutRes, final int keyboardXmlRes) {
        activity = (Activity) context;
        this.keyboardId = keyboardId;
        this.layoutRes = layoutRes;
        this.keyboardXmlRes = keyboardXmlRes;
    }

    /**
     * Sums every stored per-type height; an empty array gives 0.
     */
    private int totalKeyHeight() {
        int h = 0;
        for (int i = 0; i < keyHeights.size(); i++) {
            h += keyHeights.get(keyHeights.keyAt(i));
        }
        return h;
    }

    /**
     * Example: fixed 0 and min 600 gives 600; fixed 720 gives 720 regardless of the minimum; both
     * 0 gives the full screen height.
     */
    private int resolveHeight(Context context) {
        if (fixedHeight != 0) {
            return fixedHeight;
        } else if (minHeight != 0) {
            return minHeight;
        } else {
            return ViewUtils.getScreenHeight(context);
        }
    }

    private void notifySizeChanged(final int id, final int width, final int height) {
        // Only a real change is stored and reported, so repeated layout passes at the same size do
        // not reach the listener.
        if (this.lastWidth != width || this.lastHeight != height) {
            this.lastWidth = width;
            this.lastHeight = height;
            if (this.listener != null) {
                listener.onSizeChanged(id, width, height);
            }
        }
    }

    /**
     * For each sticky key that was on in the old keys, sets on the first new key with the same
     * primary code. It then redraws, so the new keyboard shows the same latched modifiers.
     */
    private void restoreStickyKeys(final List<Keyboard.Key> keys) {
        if (keys == null) return;
        if (keyboardView == null) return;
        Keyboard keyboard = keyboardView.getKeyboard();
        if (keyboard == null) return;

        // preserved sticky key status
        for (Keyboard.Key key : keys) {
            if (!key.sticky) continue;
            if (!key.on) continue;

            for (Keyboard.Key newKey: keyboard.getKeys()) {
                if (key.codes == null || newKey.codes == null) continue;

                if (key.codes[0] == newKey.codes[0]) {
                    newKey.on = true;
                    break;
                }
            }
        }

        keyboardView.invalidateAllKeys();
    }

    private void showPopupWindow(final @Nullable PopupWindow popupWindow) {
        if (popupWindow == null) {
            logger.warn("showPopup IllegalState, null PopupWindow");
            return;
        }

        if (keyboardView == null) {
            logger.warn("showPopup IllegalState, null keyboardView");
            return;
        }

        // remove the layout change listener before re-showing
        try {
            // Removed before it is added again below, so repeated calls never leave the listener
            // registered twice.
            keyboardView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        } catch (IllegalStateException e) {
            logger.error("showPopup exception:\n", e);
        }

        int totalKeyHeight = totalKeyHeight();

        try {
            // Dismissing before showing again makes the new position and height take effect when
            // called on a popup that is already visible.
            popupWindow.dismiss();
            int height = resolveHeight(activity);

            // On API 24 the popup is placed from the top. Example: screen 1920, height 600 and key
            // heights totalling 120 give y = 1920 - 600 - 120 = 1200.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                popupWindow.showAtLocation(parentView, Gravity.NO_GRAVITY, 0,
                        ViewUtils.getScreenHeight(activity) - height - totalKeyHeight);
                popupWindow.update(WindowManager.LayoutParams.MATCH_PARENT, height);
            } else {
                // On other versions BOTTOM gravity is used, with the key-height total as the
                // upward offset; update then sets the full width and the resolved height.
                popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, totalKeyHeight);
                popupWindow.update(0, totalKeyHeight, WindowManager.LayoutParams.MATCH_PARENT, height, true);
            }
        } catch (Exception e) {
            logger.warn("PopupWindow showAtLocation/update exception:\n", e);
        }

        keyboardView.setVisibility(View.VISIBLE);
        keyboardView.setEnabled(true);

        // add the listener (after keyboardView is ready)
        keyboardView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        // Restores the real action listener, which hide replaced with a no-op one.
        keyboardView.setOnKeyboardActionListener(actionListener);

        // inform listener that popup is shown
        if (listener != null) listener.onShown(keyboardId, totalKeyHeight);
    }

    //
    // CustomKeyboardView
    //

    @Override
    public void refreshKeys() {
        if (keyboardView != null) keyboardView.invalidateAllKeys();
    }

    @Override
    public void setKeyHeight(int viewType, int height) {
        // An absent type reads as 0, so storing 0 for a new type has no effect. A real change
        // re-places a visible popup.
        if (keyHeights.get(viewType) != height) {
            keyHeights.put(viewType, height);
            if (isShown()) {
                // resize the popup
                showPopupWindow(popupWindow);
            }
        }
    }

    @Override
    public boolean hide(View var) {
        if (!isShown()) return false;

        // detach the keyboardView
        if (keyboardView != null) {
            keyboardView.setVisibility(View.GONE);
            keyboardView.setEnabled(false);

            // Reported before teardown, so the size listener sees the keyboard collapse to 0x0.
            notifySizeChanged(keyboardId, 0, 0);

            // remove the layout change listener
            keyboardView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);

            // replace the action listener held by keyboardView with a no-op one
            keyboardView.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
                @Override
                public void onKey(int primaryCode, int[] keyCodes) {}

                @Override
                public void onPress(int primaryCode) {}

                @Override
                public void onRelease(int primaryCode) {}

                @Override
                public void onText(CharSequence text) {}

                @Override
                public void swipeDown() {}

                @Override
                public void swipeUp() {}

                @Override
                public void swipeLeft() {}

                @Override
                public void swipeRight() {}
            });

            // inform the listener
            if (changeListener != null) {
                changeListener.onKeyboardHidden(keyboardId, keyboardView.getKeyboard());
            }
        }

        if (popupWindow != null) {
            try {
                popupWindow.dismiss();
            } catch (Exception e) {
                logger.error("Hide customized kbd exception:\n", e);
            }
            popupWindow = null;
        }

        // Cleared so the next show inflates a fresh keyboard view through createKeyboardView.
        keyboardView = null;
        return true;
    }

    @Override
    public void destroy() {
        if (keyboardView != null) {
            keyboardView.setOnKeyboardActionListener(null);
            keyboardView = null;
        }
        // Per-type heights are forgotten, so the next placement uses an offset of 0 until new
        // heights arrive.
        keyHeights.clear();
    }

    @Override
    public boolean show(View var) {
        if (isShown()) return false;

        // The view passed in must be a ViewGroup; it becomes the anchor for showAtLocation.
        parentView = (ViewGroup) var;
        if (popupWindow == null) {
            int height = resolveHeight(activity);
            if (keyboardView == null) {
                keyboardView = (MyKeyBoardView) createKeyboardView(activity, layoutRes, keyboardXmlRes, parentView);
            } else {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int width = displayMetrics.widthPixels;

                if (width != keyboardView.getAvailableWidth() || height != keyboardView.getAvailableHeight()) {
                    // re-measure existing keyboard
                    Keyboard keyboard = new Keyboard(activity, keyboardXmlRes, 0, width, height);
                    keyboardView.setKeyboard(keyboard);
                    keyboardView.setWidth(width);
                    keyboardView.setHeight(height);
                    keyboardView.refreshLayout();
                }
            }

            // Full width and the resolved height. It is non-focusable and INPUT_METHOD_NEEDED, so
            // it can stay up alongside the system IME while the app window keeps focus.
            popupWindow = new PopupWindow(keyboardView, WindowManager.LayoutParams.MATCH_PARENT,
                    height, false);
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        showPopupWindow(popupWindow);

        if (changeListener != null) changeListener.onKeyboardShown(keyboardId, keyboardView.getKeyboard());
        return true;
    }

    @Override
    public Point getSize() {
        if (isShown() && keyboardView != null) {
            return new Point(keyboardView.getAvailableWidth(), keyboardView.getAvailableHeight());
        } else {
            return null;
        }
    }

    @Override
    public void setListener(SizeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getTotalHeight() {
        // Returns 0 while hidden, even if key heights are stored.
        if (isShown()) return totalKeyHeight();
        else return 0;
    }

    @Override
    public void setActionListener(final KeyboardView.OnKeyboardActionListener l) {
        actionListener = l;
        if (keyboardView != null) {
            keyboardView.setOnKeyboardActionListener(actionListener);
            keyboardView.isShifted();
        }
    }

    @Override
    public void invalidate() {
        if (!isShown() || keyboardView == null) {
            return;
        }

        // The old keys are captured before the keyboard is replaced, so their sticky state can be
        // copied across.
        List<Keyboard.Key> keys = keyboardView.getKeyboard().getKeys();

        Keyboard oldKeyboard = keyboardView.getKeyboard();
        // re-initialize the keyboard
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = resolveHeight(activity);

        // re-measure existing keyboard if necessary
        if (width != keyboardView.getAvailableWidth() || height != keyboardView.getAvailableHeight()) {
            Keyboard keyboard = new Keyboard(activity, keyboardXmlRes, 0, width, height);
            keyboardView.setKeyboard(keyboard);
            keyboardView.setWidth(width);
            keyboardView.setHeight(height);
            keyboardView.refreshLayout();

            // re-assign sticky keys
            restoreStickyKeys(keys);

            // report to the change listener
            if (changeListener != null) changeListener.onKeyboardChanged(keyboardId, oldKeyboard, keyboard);

            // re-show the popup
            showPopupWindow(popupWindow);
        }
    }

    @Override
    public boolean isShown() {
        return (popupWindow != null && popupWindow.isShowing());
    }

    @Override
    public Keyboard getKeyboard() {
        return (keyboardView != null ? keyboardView.getKeyboard() : null);
    }

    @Override
    public void setChangeListener(KeyboardListener listener) {
        changeListener = listener;
    }

    @Override
    public void clearKeyHeights() {
        keyHeights.clear();
    }

    @Override
    public void setFixedHeight(int fixedHeight) {
        // Values below the minimum are ignored. With a minimum of 0, passing 0 clears the fixed
        // height and brings back the screen-height fallback.
        if (fixedHeight < minHeight) return;
        if (this.fixedHeight != fixedHeight) {
            this.fixedHeight = fixedHeight;

            // invalidate rebuilds only if the resolved height actually differs from the current
            // keyboard's.
            if (isShown()) invalidate();
        }
    }

    @Override
    public View createKeyboardView(final Context context, final int layoutRes, final int keyboardXmlRes, @Nullable final ViewGroup parent) {
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The width comes from the default display's metrics, not from the parent view.
        final int width = displayMetrics.widthPixels;
        final int height = resolveHeight(context);

        // Inflated with no parent, so the layout root must be a MyKeyBoardView. The keyboard
        // starts GONE until showPopupWindow makes it visible.
        MyKeyBoardView keyboardView = (MyKeyBoardView) LayoutInflater.from(context).inflate(layoutRes, null, false);
        keyboardView.setWidth(width);
        keyboardView.setHeight(height);
        keyboardView.setKeyboard(new Keyboard(context, keyboardXmlRes, 0, width, height));
        keyboardView.setVisibility(View.GONE);
        return keyboardView;
    }

    /**
     * Runs on every layout pass of the keyboard view's tree and forwards its available size;
     * notifySizeChanged filters out unchanged sizes.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (keyboardView != null) {
                notifySizeChanged(keyboardId, keyboardView.getAvailableWidth(), keyboardView.getAvailableHeight());
            }
        }
    };
}
