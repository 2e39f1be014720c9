/*
 * Shows a popup menu anchored to a view where the user picks a keyboard mode and toggles two
 * options. The modes are basic 0, full 1, and extended 2, with extended offered only when feature
 * 0 is supported. Each choice updates KeyboardSettings where the code does so, posts a handler
 * message whose arg1 carries the new value, and dismisses the popup. The popup is created lazily
 * on first show and its content is re-bound on every show. Its vertical offset is the sum of the
 * item heights reported through setItemHeight. While bound, an observer on the options provider
 * resizes the switch row, and dismissal removes every observer and forwards to the dismiss
 * listener.
 */
package com.galsario.remote.keyboard.mvp.view.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.PopupWindow;

import com.galsario.remote.preference.PreferenceListAdapter;
import com.galsario.remote.preference.PreferenceListView;
import com.galsario.remote.session.toolbar.ToolbarOptions;
import com.galsario.remote.session.toolbar.ToolbarViewUtils;
import com.galsario.remote.utils.ViewUtils;

import com.galsario.remote.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyboardModePopupView implements keyboardview.KeyboardModeView {
    private final Logger logger = LoggerFactory.getLogger("ST-Keyboard");

    private final Context context;
    private final keyboardsetting.KeyboardSettings keyboardSettings;
    private final View anchorView;
    private final Handler handler;
    private final ToolbarOptions.OptionsProvider optionsProvider;
    private final int layoutType;
    private final com.galsario.remote.keyboard.KeyboardFeatures capabilities;

    /**
     * Width in dp; converted to pixels with dpToPx each time it is used.
     */
    private final int popupWidth = 320;
    private PopupWindow popupWindow = null;
    /**
     * Height per view type from setItemHeight. Their sum lifts the popup above those rows.
     */
    private final SparseIntArray itemHeights = new SparseIntArray();
    private PopupWindow.OnDismissListener dismissListener;

    public KeyboardModePopupView(final Context context,
                                 final keyboardsetting.KeyboardSettings keyboardSettings,
                                 final View anchorView,
                                 final Handler handler,
                                 final ToolbarOptions.OptionsProvider optionsProvider,
                                 final int layoutType,
                                 final com.galsario.remote.keyboard.KeyboardFeatures capabilities) {
        this.context = context;
        this.keyboardSettings = keyboardSettings;
        this.anchorView = anchorView;
        this.handler = handler;
        this.optionsProvider = optionsProvider;
        this.layoutType = layoutType;
        this.capabilities = capabilities;
    }

    /**
     * Registers the observer, fills the mode list and wires both option rows. It runs on creation
     * and again on each show, so the controls reflect the current settings. Observable.addObserver
     * ignores an observer that is already registered.
     */
    private void bindContent() {
        optionsProvider.getObservable().addObserver(observer);

        final View contentView = popupWindow.getContentView();
        final PreferenceListView listView = contentView.findViewById(R.id.mode_list);
        final PreferenceListAdapter.OnItemChangeListener onItemClickListener = new PreferenceListAdapter.OnItemChangeListener() {
            @Override
            public void onItemChanged(String key, Object value) {
                logger.trace("<Key:{}>  Value:{}", key, value);
                // All three mode rows share this key. restartInput makes the IME request a fresh
                // input connection for the anchor view, and message 117 carries the chosen mode in
                // arg1.
                if ("SP_KBD_MODE".equals(key)) {
                    final InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.restartInput(anchorView);
                    hide(anchorView);
                    // The value is a boxed Integer; the cast unboxes it.
                    int mode = (int) value;
                    handler.obtainMessage(117, mode, 0).sendToTarget();
                }
            }
        };

        final List<com.galsario.remote.bean.PreferenceItem> items = new ArrayList<>();
        // Rows are added in the order full, extended (when supported) and basic.
        items.add(new com.galsario.remote.bean.PreferenceItem("SP_KBD_MODE", R.string.kbd_mode_full,
                0, 1, R.drawable.ic_mode));

        if (capabilities.isSupported(0)) {
            items.add(new com.galsario.remote.bean.PreferenceItem("SP_KBD_MODE", R.string.kbd_mode_extended,
                    0, 2, R.drawable.ic_mode));
        }
        items.add(new com.galsario.remote.bean.PreferenceItem("SP_KBD_MODE", R.string.kbd_mode_basic,
                0, 0, R.drawable.ic_mode_basic));
        listView.setListItemRes(R.layout.mode_list_item);
        listView.setItems(items, onItemClickListener);
        final PreferenceListAdapter adapter = (PreferenceListAdapter) listView.getAdapter();
        adapter.setSingleChoice(true);
        int mode = keyboardSettings.getMode();
        // mode 2 needs the feature check, fall back to mode 1 otherwise
        if (mode == 2 && !capabilities.isSupported(0)) {
            mode = 1;
            // Persisted, so later reads of the mode also see 1 and not the unsupported 2.
            keyboardSettings.setMode(mode);
        }
        // Single-choice mode lets exactly one row show as selected, the one matching the current
        // mode.
        adapter.setSelectedValue(mode);

        final CheckedTextView checkedView = (CheckedTextView)contentView.findViewById(R.id.check_option);
        checkedView.setChecked(keyboardSettings.isOptionChecked());
        checkedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view is flipped first and its new state is then persisted. Message 115
                // carries 1 for checked and 0 for unchecked.
                checkedView.setChecked(!checkedView.isChecked());
                keyboardSettings.setOptionChecked(checkedView.isChecked());
                handler.obtainMessage(115, checkedView.isChecked() ? 1 : 0, 0).sendToTarget();
                hide(anchorView);
            }
        });

        final CheckedTextView view = (CheckedTextView)contentView.findViewById(R.id.switch_option);
        // Layout type 3 switches both the title and the icon to the alternate resources.
        view.setText(layoutType == 3 ? R.string.switch_title_alt : R.string.switch_title);
        Drawable checkedDrawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(context,
                                                (layoutType == 3 ? R.drawable.ic_switch_alt : R.drawable.ic_switch));
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
        // its minimum size here.
        checkedDrawable.setBounds(0, 0, checkedDrawable.getMinimumWidth(), checkedDrawable.getMinimumHeight());
        view.setCompoundDrawables(checkedDrawable, null, null, null);
        view.setChecked(keyboardSettings.isSwitchChecked());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.setChecked(!view.isChecked());
                keyboardSettings.setSwitchChecked(view.isChecked());
                handler.obtainMessage(125, view.isChecked() ? 1 : 0, 0).sendToTarget();
                hide(anchorView);
            }
        });
    }

    private void createPopup() {
        final LayoutInflater inflater = LayoutInflater.from(context);
        // The content view is only used to supply layout parameters; attachToRoot is false, so
        // nothing is added to it.
        final ViewGroup viewGroup = context instanceof Activity ? (ViewGroup) ((Activity) context).findViewById(android.R.id.content) : null;
        final View v = inflater.inflate(R.layout.keyboard_mode_popup, viewGroup, false);

        int customPopupWidth = ViewUtils.dpToPx(context, popupWidth);
        // A focusable popup with a background drawable is dismissed by outside touches and the
        // back key.
        popupWindow = new PopupWindow(v, customPopupWidth, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        // INPUT_METHOD_NOT_NEEDED keeps the popup laid out independently of the soft keyboard.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // deleteObservers clears every observer on the shared observable, not only this
                // view's.
                optionsProvider.getObservable().deleteObservers();
                dismissListener.onDismiss();
            }
        });

        bindContent();
    }

    private int totalItemHeight() {
        int h = 0;
        for (int i = 0; i < itemHeights.size(); i++) {
            h += itemHeights.get(itemHeights.keyAt(i));
        }

        return h;
    }

    private void showPopup() {
        if (popupWindow == null) return;

        int popupWidthPixel = ViewUtils.dpToPx(context, popupWidth);
        int halfWidthPixel = popupWidthPixel / 2;

        int totalItemHeight = totalItemHeight();
        // Centres the popup horizontally. Example: a 1080 px screen at density 2 makes the popup
        // 640 px wide, with half 320, so x = 540 - 320 = 220.
        int x = ViewUtils.getScreenWidth((Activity)context) / 2 - halfWidthPixel;
        // With BOTTOM gravity, y is measured upward from the bottom edge. Item heights of 120 and
        // 80 give y = 205.
        int y = totalItemHeight + 5; // Push up the popup window by 5 pixels
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.START, ViewUtils.getScreenWidth((Activity)context) / 2 - halfWidthPixel , y);
        // update re-applies the position so a resize while shown moves the popup; -1 keeps the
        // current width and height.
        popupWindow.update(x, y, -1, -1, true);
    }

    //
    // KeyboardModeView
    //

    @Override
    public void setItemHeight(int viewType, int height) {
        // SparseIntArray.get returns 0 for a missing key, so a first report of height 0 changes
        // nothing. Any real change repositions a visible popup.
        if (itemHeights.get(viewType) != height) {
            itemHeights.put(viewType, height);
            if (isShown()) {
                // resize the popup
                showPopup();
            }
        }
    }

    @Override
    public boolean hide(View var) {
        if (!isShown()) return false;

        if (popupWindow != null) {
            popupWindow.dismiss();
            // Dropped so the next show inflates and binds a new popup.
            popupWindow = null;
        }
        return true;
    }

    @Override
    public boolean show(View var) {
        if (isShown()) return false;

        if (popupWindow == null) createPopup();
        // refresh settings
        bindContent();
        // resize the popup
        showPopup();
        // Returns false even after showing, whereas hide returns true after dismissing.
        return false;
    }

    @Override
    public void toggle(View var) {
        if (isShown()) {
            hide(var);
        } else {
            show(var);
        }
    }

    /**
     * A popup created later wraps this listener in its own dismiss handler; an existing popup gets
     * the listener set directly.
     */
    @Override
    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        dismissListener = listener;
        if (popupWindow != null) {
            popupWindow.setOnDismissListener(dismissListener);
        }
    }

    @Override
    public boolean isShown() {
        if (popupWindow != null) return popupWindow.isShowing();
        return false;
    }

    /**
     * The notification argument is a view type; only type 0 resizes the switch row, using the
     * height the provider holds for that type. It is ignored with no popup, no content view or a
     * null argument.
     */
    private final Observer observer = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            if (popupWindow == null) return;

            final View contentView = popupWindow.getContentView();
            if (contentView == null) return;

            if (o == null) return;

            int viewType = (int)o;
            int itemHeight = optionsProvider.get(viewType);
            switch (viewType) {
                case 0:
                    ToolbarViewUtils.update(contentView.findViewById(R.id.switch_option), itemHeight);
                    break;
                default:
                    break;
            }
        }
    };

}
