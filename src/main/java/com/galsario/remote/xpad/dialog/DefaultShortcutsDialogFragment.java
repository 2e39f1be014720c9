/*
 * Builds a dialog that lists, for every bar item whose profile is loaded, the profile title and
 * its button widgets as icon and label pairs, two to a table row. The WidgetStore created in
 * onCreate must exist before onCreateView runs, because it turns each button's foreground-up key
 * name into a drawable id. onCreateView gathers one ShortcutSection per loaded profile and hands
 * it to addSection, which appends the section's rows and then the section to the dialog's
 * container. Bar items without a profile are logged and skipped.
 */
package com.galsario.remote.xpad.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.xpad.bar.BarItem;
import com.galsario.remote.xpad.bar.BarManager;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;
import com.galsario.remote.xpad.profile.dao.ProfileInfo;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;
import com.galsario.remote.xpad.WidgetStore;

import databinding.DefaultShortcutsBinding;
import databinding.ShortcutRowBinding;
import databinding.ShortcutSectionBinding;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog listing the button shortcuts of each loaded profile.
 */
public class DefaultShortcutsDialogFragment extends DialogFragment {
    /**
     * TAG value for storing/finding the fragment.
     */
    public static final String TAG = "XpadDefaultShortCutsDialogFragment";
    /**
     * Written to only when a bar item has no profile yet.
     */
    private final Logger logger = LoggerFactory.getLogger("ST-XPad");

    /**
     * Set in onCreate; onCreateView needs it non-null to map key names to drawables.
     */
    private WidgetStore keyNames;

    /**
     * Holds one profile's title and its button entries in display order, as consumed by
     * addSection.
     */
    class ShortcutSection {
        public String title;
        public KeyMapItems.KeyItem[] items;

        public ShortcutSection(String title, KeyMapItems.KeyItem[] items) {
            this.title = title;
            this.items = items;
        }
    }

    public DefaultShortcutsDialogFragment() {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        keyNames = new WidgetStore(getContext());
    }

    /**
     * Builds one section per loaded profile.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        DefaultShortcutsBinding binding = DefaultShortcutsBinding.inflate(inflater, container, false);
        // A null list adds no sections, so the dialog shows only the empty container layout.
        ArrayList<BarItem> layouts = com.galsario.remote.xpad.bar.BarManager.getItems();
        if (layouts != null) {
            for (BarItem item : layouts) {
                ProfileInfo layout = item.getProfile();
                if (layout != null) {
                    ArrayList<KeyMapItems.KeyItem> shortcuts = new ArrayList<>();
                    for (WidgetInfo info : layout.getWidgetList()) {
                        // Only BUTTON widgets become entries; every other device type is left out
                        // of the section.
                        if (DeviceInfo.DeviceType.BUTTON == info.getDeviceType()) {
                            // The foreground-up name is the key passed to WidgetStore to find the
                            // icon shown for this button.
                            String keyName = info.getForegroundUp();
                            shortcuts.add(new KeyMapItems.KeyItem(keyNames.getDrawableId(keyName), info.getName()));
                        }
                    }
                    // A profile with no buttons still gets a section with its title and no rows.
                    ShortcutSection section = new ShortcutSection(
                            layout.getTitle(),
                            shortcuts.toArray(new KeyMapItems.KeyItem[0])
                    );
                    addSection(inflater, section, binding.container);
                } else {
                    logger.error("ProfileInfo haven't loaded yet");
                }
            }
        }

        return binding.getRoot();
    }

    /**
     * Lays entries out in pairs: with 5 items, k visits 0, 2 and 4, giving rows (0,1), (2,3) and
     * (4 with the right side hidden).
     */
    private void addSection(LayoutInflater inflater, ShortcutSection section, ViewGroup container) {
        ShortcutSectionBinding sectionBinding = ShortcutSectionBinding.inflate(inflater, container, false);
        sectionBinding.title.setText(section.title);

        int k = 0;
        int count = section.items.length;
        while (k < count) {
            // Each row is a new TableRow; the row layout is inflated against it without attaching,
            // then added explicitly below.
            TableRow row = new TableRow(getContext());
            ShortcutRowBinding rowBinding = ShortcutRowBinding.inflate(inflater, row, false);

            rowBinding.leftIcon.setImageResource(section.items[k].imageId);
            rowBinding.leftLabel.setText(section.items[k].label);
            ++k;
            if (k < count) {
                rowBinding.rightIcon.setImageResource(section.items[k].imageId);
                rowBinding.rightLabel.setText(section.items[k].label);
            } else {
                // Reached only on the last row of an odd-sized section, so that row shows just the
                // left entry.
                rowBinding.rightIcon.setVisibility(View.GONE);
                rowBinding.rightLabel.setVisibility(View.GONE);
            }
            ++k;
            row.addView(rowBinding.getRoot());
            sectionBinding.rows.addView(row);
        }
        // The section is attached only after all its rows have been added.
        container.addView(sectionBinding.getRoot());
    }
}
