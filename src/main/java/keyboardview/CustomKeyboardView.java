package keyboardview;

import android.content.Context;
import android.graphics.Point;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

/**
 * An app-drawn keyboard (function keys, numpad...) shown above the session's toolbar rows.
 */
public interface CustomKeyboardView {
    interface SizeListener {
        void onSizeChanged(int keyboardId, int width, int height);

        /** Shown above toolbar rows of the given total height. */
        void onShown(int keyboardId, int totalKeyHeight);
    }

    interface KeyboardListener {
        void onKeyboardShown(int keyboardId, Keyboard keyboard);

        void onKeyboardHidden(int keyboardId, Keyboard keyboard);

        void onKeyboardChanged(int keyboardId, Keyboard oldKeyboard, Keyboard newKeyboard);
    }

    boolean show(View anchor);

    boolean hide(View anchor);

    boolean isShown();

    void destroy();

    void refreshKeys();

    /** Height of one toolbar row (by view type) the keyboard sits above. */
    void setKeyHeight(int viewType, int height);

    void clearKeyHeights();

    int getTotalHeight();

    void setFixedHeight(int fixedHeight);

    Point getSize();

    void setListener(SizeListener listener);

    void setChangeListener(KeyboardListener listener);

    void setActionListener(KeyboardView.OnKeyboardActionListener listener);

    /** Rebuilds the keys when the available size changed. */
    void invalidate();

    Keyboard getKeyboard();

    View createKeyboardView(Context context, int layoutRes, int keyboardXmlRes, @Nullable ViewGroup parent);
}
