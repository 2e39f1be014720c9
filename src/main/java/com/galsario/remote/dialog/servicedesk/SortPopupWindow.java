/*
 * Presents sort options for a session list in a popup and writes each choice straight into the
 * shared SessionListObservable. The four field options and the two direction options form two
 * groups, and each group has one item checked at a time. The constructor inflates the layout
 * before syncing the checks from the sorter's current values, since the select methods use the
 * binding.
 */
package com.galsario.remote.dialog.servicedesk;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.PopupWindow;

import com.galsario.remote.servicedesk.SessionListObservable;

import app.ui.binding.SortByBinding2;

public class SortPopupWindow extends PopupWindow {

    private final SessionListObservable sorter;
    private SortByBinding2 binding;

    public SortPopupWindow(Context context, final SessionListObservable sorter) {
        super(context);

        this.sorter = sorter;

        binding = SortByBinding2.inflate(LayoutInflater.from(context), null, false);
        setContentView(binding.getRoot());
        setWidth(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside-touchable plus focusable lets a tap outside the popup dismiss it.
        setOutsideTouchable(true);
        setFocusable(true);

        final SortPopupWindow popup = this;
        binding.sortbyName.setOnClickListener(view -> {
            popup.selectSortBy(0);
        });
        binding.sortbyOs.setOnClickListener(view -> {
                popup.selectSortBy(1);
        });
        binding.sortbyStatus.setOnClickListener(view -> {
            popup.selectSortBy(2);
        });
        binding.sortbyTime.setOnClickListener(view -> {
                popup.selectSortBy(3);
        });

        binding.sortbyAscending.setOnClickListener(view -> {
            popup.selectSortWay(0);
        });
        binding.sortbyDescending.setOnClickListener(view -> {
            popup.selectSortWay(1);
        });

        // These calls also pass the sorter's own values back to its setters.
        popup.selectSortBy(sorter.getSortBy());
        popup.selectSortWay(sorter.getSortWay());
    }

    public void selectSortBy(int criteria) {
        // The sorter is updated before the switch, so a value outside 0 to 3 still reaches it but
        // leaves every check unchanged. Example: 2 checks only status, and 1 checks only OS.
        this.sorter.setSortBy(criteria);
        switch (criteria) {
            case 0:
                binding.sortbyName.setChecked(true);
                binding.sortbyOs.setChecked(false);
                binding.sortbyStatus.setChecked(false);
                binding.sortbyTime.setChecked(false);
                break;
            case 2:
                binding.sortbyName.setChecked(false);
                binding.sortbyOs.setChecked(false);
                binding.sortbyStatus.setChecked(true);
                binding.sortbyTime.setChecked(false);
                break;
            case 3:
                binding.sortbyName.setChecked(false);
                binding.sortbyOs.setChecked(false);
                binding.sortbyStatus.setChecked(false);
                binding.sortbyTime.setChecked(true);
                break;
            case 1:
                binding.sortbyName.setChecked(false);
                binding.sortbyOs.setChecked(true);
                binding.sortbyStatus.setChecked(false);
                binding.sortbyTime.setChecked(false);
                break;
        }
    }

    public void selectSortWay(int way) {
        // 0 checks ascending and 1 checks descending; any other value reaches the sorter but
        // changes neither check.
        this.sorter.setSortWay(way);
        switch (way) {
            case 0:
                binding.sortbyAscending.setChecked(true);
                binding.sortbyDescending.setChecked(false);
                break;
            case 1:
                binding.sortbyAscending.setChecked(false);
                binding.sortbyDescending.setChecked(true);
                break;
        }
    }
}
