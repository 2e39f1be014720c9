/*
 * Builds in code a scrollable four-column grid with one button for each key that KeyMapItems
 * assigns to this fragment's tab; subclasses only choose the tab. Each button keeps its
 * KeyMapEntry as the view tag, so the host set through setHost can read which key was tapped.
 */
package com.galsario.remote.xpad;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galsario.remote.xpad.dialog.KeyMapItems;

/**
 * One tab of the key map dialog: a grid of the tab's keys; a tap goes to the host.
 */
public abstract class KeyMapTabFragment extends Fragment {
    private static final int COLUMNS = 4;
    private KeyMapTabHost host;

    public void setHost(KeyMapTabHost host) {
        this.host = host;
    }

    /** One of the KeyMapItems.TAB_ values. */
    protected abstract int getTab();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final GridLayout grid = new GridLayout(inflater.getContext());
        grid.setColumnCount(COLUMNS);
        for (KeyMapItems.KeyMapEntry entry : KeyMapItems.getEntries(getTab())) {
            final Button key = new Button(inflater.getContext());
            key.setText(entry.label);
            // The host reads this tag to learn the tapped key.
            key.setTag(entry);
            key.setOnClickListener(v -> {
                // Taps made before setHost is called are ignored.
                if (host != null) {
                    host.onKeyItemClick(v);
                }
            });
            grid.addView(key);
        }
        final ScrollView scroll = new ScrollView(inflater.getContext());
        scroll.addView(grid);
        return scroll;
    }
}
