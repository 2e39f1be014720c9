/*
 * A drop-down popup where the user ticks which fields the server search matches: group, computer,
 * device, user, notes and IP. show() fills the popup's own filter from the caller's filter and
 * enables or masks rows according to the list options. It then wires row taps so each tap flips
 * both a checkbox and the matching flag, and anchors the popup. Apply writes every flag to
 * UserPrefs and hands the popup's filter to the callback. Reset clears the flags and resyncs the
 * checkboxes, and tapping the empty area closes without saving.
 */
package com.galsario.remote.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

import com.galsario.remote.R;
import com.galsario.remote.ServerSearchFilter;
import com.galsario.remote.serverlist.ServerListOptions;

import app.ui.binding.ConfigFormBinding;

import model.ViewPattern;

public class ServerListFilterPopup extends PopupWindow {

    /**
     * Persists the chosen flags, but only when Apply is pressed.
     */
    private final com.galsario.remote.preference.UserPrefs prefs;

    /**
     * Receives the popup's own filter instance, the same object later show() calls overwrite, so a
     * receiver that needs a snapshot must copy it.
     */
    public interface FilterCallback {
        void apply(ServerSearchFilter filter);
    }

    private ConfigFormBinding binding;
    /**
     * Working copy owned by the popup. It is created once and refilled by every show(), and edits
     * go here rather than into the object passed to show().
     */
    private final ServerSearchFilter filter;
    private final FilterCallback listener;

    /**
     * Builds the content view once. Being focusable and outside-touchable lets the popup take key
     * focus and close on a touch outside it.
     */
    public ServerListFilterPopup(Context context, FilterCallback listener, com.galsario.remote.preference.UserPrefs prefs) {
        binding = ConfigFormBinding.inflate(LayoutInflater.from(context), null, false);
        setContentView(binding.getRoot());
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        this.listener = listener;
        this.prefs = prefs;
        filter = new ServerSearchFilter(prefs);
    }

    /**
     * May be called again for each opening. Every call replaces the previous click listeners and
     * resyncs the checkboxes, so no state from the last opening leaks through except what copyFrom
     * brings in.
     */
    public void show(@NonNull ServerListOptions conditionSet, @NonNull View anchor, ServerSearchFilter filter) {
        this.filter.copyFrom(filter);
        binding.group.title.setText(R.string.search_filter_group);
        binding.computer.title.setText(R.string.search_filter_computer);
        binding.device.title.setText(R.string.search_filter_device);
        binding.user.title.setText(R.string.search_filter_user);
        binding.notes.title.setText(R.string.search_filter_notes);
        binding.ip.title.setText(R.string.search_filter_ip);

        // Group filtering is available in the group view or with group type 3
        binding.group.title.setEnabled(conditionSet.getViewType() == ViewPattern.Type.VP_GROUP || conditionSet.getGroupType() == 3);
        // The same condition drives the title, checkbox, row and mask, so all four stay
        // consistent.
        binding.group.checkBox.setEnabled(conditionSet.getViewType() == ViewPattern.Type.VP_GROUP || conditionSet.getGroupType() == 3);
        binding.group.getRoot().setEnabled(conditionSet.getViewType() == ViewPattern.Type.VP_GROUP || conditionSet.getGroupType() == 3);
        // The mask is shown only for a disabled row. A disabled row ignores taps, but its flag
        // keeps the value copied in and is still saved on Apply.
        binding.group.disabledMask.setVisibility(conditionSet.getViewType() == ViewPattern.Type.VP_GROUP || conditionSet.getGroupType() == 3 ? View.GONE : View.VISIBLE);

        // The device, user and notes rows follow their list option the same way. The computer and
        // IP rows are not enabled or disabled here.
        binding.device.title.setEnabled(conditionSet.isShowDeviceName());
        binding.device.checkBox.setEnabled(conditionSet.isShowDeviceName());
        binding.device.getRoot().setEnabled(conditionSet.isShowDeviceName());
        binding.device.disabledMask.setVisibility(conditionSet.isShowDeviceName() ? View.GONE : View.VISIBLE);

        binding.user.title.setEnabled(conditionSet.isShowLogonUser());
        binding.user.checkBox.setEnabled(conditionSet.isShowLogonUser());
        binding.user.getRoot().setEnabled(conditionSet.isShowLogonUser());
        binding.user.disabledMask.setVisibility(conditionSet.isShowLogonUser() ? View.GONE : View.VISIBLE);

        binding.notes.title.setEnabled(conditionSet.isShowNotes());
        binding.notes.checkBox.setEnabled(conditionSet.isShowNotes());
        binding.notes.getRoot().setEnabled(conditionSet.isShowNotes());
        binding.notes.disabledMask.setVisibility(conditionSet.isShowNotes() ? View.GONE : View.VISIBLE);

        // Each row tap flips the checkbox first and then copies its new state into the working
        // filter, keeping the view and the flags in step.
        binding.group.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.group.checkBox.setChecked(!binding.group.checkBox.isChecked());
                ServerListFilterPopup.this.filter.setGroupName(binding.group.checkBox.isChecked());
            }
        });

        binding.computer.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.computer.checkBox.setChecked(!binding.computer.checkBox.isChecked());
                ServerListFilterPopup.this.filter.setComputerName(binding.computer.checkBox.isChecked());
            }
        });

        binding.ip.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.ip.checkBox.setChecked(!binding.ip.checkBox.isChecked());
                ServerListFilterPopup.this.filter.setIp(binding.ip.checkBox.isChecked());
            }
        });

        binding.notes.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.notes.checkBox.setChecked(!binding.notes.checkBox.isChecked());
                ServerListFilterPopup.this.filter.setNotes(binding.notes.checkBox.isChecked());

            }
        });

        binding.device.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.device.checkBox.setChecked(!binding.device.checkBox.isChecked());
                ServerListFilterPopup.this.filter.setDeviceName(binding.device.checkBox.isChecked());
            }
        });

        binding.user.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.user.checkBox.setChecked(!binding.user.checkBox.isChecked());
                ServerListFilterPopup.this.filter.setUser(binding.user.checkBox.isChecked());
            }
        });

        // reset() changes only the filter object, so updateChecks must run afterwards or the
        // checkboxes would show stale values.
        binding.reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServerListFilterPopup.this.filter.reset();
                updateChecks(ServerListFilterPopup.this.filter);
            }
        });

        // The preferences are written only when a callback exists, but the popup closes either
        // way. The computer flag is stored through setSearchFilterName.
        binding.apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    prefs.setSearchFilterDevice(ServerListFilterPopup.this.filter.deviceName);
                    prefs.setSearchFilterGroup(ServerListFilterPopup.this.filter.groupName);
                    prefs.setSearchFilterName(ServerListFilterPopup.this.filter.computerName);
                    prefs.setSearchFilterNotes(ServerListFilterPopup.this.filter.notes);
                    prefs.setSearchFilterIp(ServerListFilterPopup.this.filter.ip);
                    prefs.setSearchFilterUser(ServerListFilterPopup.this.filter.user);
                    listener.apply(ServerListFilterPopup.this.filter);
                }
                dismiss();
            }
        });

        // Closes without saving. Any toggles stay in the working filter until the next show()
        // overwrites them.
        binding.emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Checks are set from the argument, which the working filter was just filled from, before
        // the popup is anchored.
        updateChecks(filter);
        showAsDropDown(anchor);
    }

    /**
     * Sets each checkbox to its matching flag. Only views change here, never the working filter.
     */
    public void updateChecks(@NonNull ServerSearchFilter filter) {
        binding.group.checkBox.setChecked(filter.groupName);

        binding.computer.checkBox.setChecked(filter.computerName);

        binding.device.checkBox.setChecked(filter.deviceName);

        binding.notes.checkBox.setChecked(filter.notes);

        binding.user.checkBox.setChecked(filter.user);

        binding.ip.checkBox.setChecked(filter.ip);
    }
}
