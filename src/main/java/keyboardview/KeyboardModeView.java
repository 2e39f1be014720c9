package keyboardview;

import android.view.View;
import android.widget.PopupWindow;

/**
 * The popup choosing the soft keyboard's mode (full, extended, basic) and its options.
 */
public interface KeyboardModeView {
    boolean show(View anchor);

    boolean hide(View anchor);

    void toggle(View anchor);

    boolean isShown();

    /** Height of one toolbar row (by view type) the popup sits above. */
    void setItemHeight(int viewType, int height);

    void setOnDismissListener(PopupWindow.OnDismissListener listener);
}
