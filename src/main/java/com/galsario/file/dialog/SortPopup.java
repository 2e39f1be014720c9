/*
 * Builds, in code, a popup with two radio groups (sort field and sort order) and a hidden-files
 * checkbox. Each choice is written to FileSettings as soon as it is made and then reported to the
 * Listener: sort changes through onSortChanged, the checkbox through onShowHiddenChanged. The
 * checkbox stays hidden until setFilterVisible(true).
 */
package com.galsario.file.dialog;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galsario.file.preference.FileSettings;
import com.galsario.file.utils.FileComparator;
import com.galsario.remote.R;

/**
 * Sort field and order of the remote file list, and (when the computer supports it) whether
 * hidden files are shown. Choices are saved in FileSettings at once.
 */
public class SortPopup extends PopupWindow {
    public interface Listener {
        void onSortChanged();

        void onShowHiddenChanged(boolean isShowHiddenFile);
    }

    /**
     * Array positions are the indexes saved through FileSettings and the values compared with the
     * enum ordinal to check the first button. Their order must therefore follow SortType and
     * SortOrder.
     */
    private static final int[] TYPE_LABELS = {R.string.file_sort_name, R.string.file_sort_date,
            R.string.file_sort_size, R.string.file_sort_type};
    private static final int[] ORDER_LABELS = {R.string.file_sort_ascending, R.string.file_sort_descending};

    private final FileSettings settings;
    private final CheckBox hiddenBox;
    private Listener listener;

    public SortPopup(Activity activity, FileSettings settings) {
        super(activity);
        this.settings = settings;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        FileComparator.SortType type = settings.getFileSortType();
        FileComparator.SortOrder order = settings.getFileSortOrder();
        // A null type or order from settings checks the first button.
        root.addView(group(activity, TYPE_LABELS, type == null ? 0 : type.ordinal(), index -> {
            settings.setFileSortType(index);
            notifySort();
        }));
        root.addView(group(activity, ORDER_LABELS, order == null ? 0 : order.ordinal(), index -> {
            settings.setFileSortOrder(index);
            notifySort();
        }));
        hiddenBox = new CheckBox(activity);
        hiddenBox.setText(R.string.file_show_hidden);
        // The saved value is set before the change listener is attached, so opening the popup
        // neither writes a setting nor notifies the listener.
        hiddenBox.setChecked(settings.isShowHiddenFiles());
        hiddenBox.setVisibility(android.view.View.GONE);
        hiddenBox.setOnCheckedChangeListener((b, checked) -> {
            settings.setShowHiddenFiles(checked);
            if (listener != null) {
                listener.onShowHiddenChanged(checked);
            }
        });
        root.addView(hiddenBox);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
    }

    private interface IndexListener {
        void onIndex(int index);
    }

    /**
     * Adds one radio button per label, with its index as tag and a generated id, and checks the
     * one at position checked. The listener is attached after the loop, so this first check does
     * not fire it. On a later change, the checked button's tag is the index passed on; picking the
     * third label passes 2.
     */
    private static RadioGroup group(Activity activity, int[] labels, int checked, IndexListener onIndex) {
        RadioGroup group = new RadioGroup(activity);
        for (int i = 0; i < labels.length; i++) {
            RadioButton button = new RadioButton(activity);
            // RadioGroup.check works by id, so each button needs its own.
            button.setId(android.view.View.generateViewId());
            button.setText(labels[i]);
            button.setTag(i);
            group.addView(button);
            if (i == checked) {
                group.check(button.getId());
            }
        }
        group.setOnCheckedChangeListener((g, id) -> onIndex.onIndex((Integer) g.findViewById(id).getTag()));
        return group;
    }

    /**
     * Does nothing until setListener is called; the setting has already been saved either way.
     */
    private void notifySort() {
        if (listener != null) {
            listener.onSortChanged();
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setFilterVisible(boolean visible) {
        hiddenBox.setVisibility(visible ? android.view.View.VISIBLE : android.view.View.GONE);
    }
}
