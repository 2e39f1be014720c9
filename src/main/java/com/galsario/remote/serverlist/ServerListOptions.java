/*
 * Holds the server list's display, filter, search and group settings, seeded from UserPrefs and
 * observable through java.util.Observable. Each setter compares the new value with the current
 * one. Only on a real change does it update the field, write persistent settings back to UserPrefs
 * and notify observers, so repeated calls with the same value are silent. Search state and the
 * empty-group, business-team and group-editable flags live only in memory, so a new instance
 * starts them at their defaults. Setters return this for chaining, and a newly added observer gets
 * an immediate update with the current state.
 */
package com.galsario.remote.serverlist;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.utils.ObjectUtils;

import model.ViewPattern;

import java.util.Observable;
import java.util.Observer;

public class ServerListOptions extends Observable {
    final private @NonNull
    UserPrefs prefs;

    private boolean accessSchedule;
    private boolean compactMode;
    private boolean showOffLine;
    private boolean showDeviceName;
    private boolean showLogonUser;
    private boolean showNotes;
    private boolean showDomain;

    private boolean showFavoritesOnly;

    //search view
    private boolean searching;
    private String searchKey;

    /**
     * Saved in prefs as the enum ordinal, so reordering the ViewPattern.Type constants would remap
     * saved choices.
     */
    private ViewPattern.Type viewType;
    private boolean showEmptyGroup;
    private boolean businessTeam;
    private boolean groupEditable = true;

    private Integer groupId;//null if no group select
    /**
     * Persisted through the prefs' selected group id, while groupId is persisted as the selected
     * group tag id string.
     */
    private int groupType;

    public ServerListOptions(@NonNull UserPrefs prefs) {
        this.prefs = prefs;

        this.compactMode = prefs.isCompactDisplayMode();
        this.showOffLine = prefs.isOfflineModeEnabled();
        this.showDeviceName = prefs.isShowDeviceNameMode();
        this.showLogonUser = prefs.isShowLogonUserMode();
        this.showNotes = prefs.isShowLogonNotes();
        this.showDomain = prefs.isShowDomain();
        // The saved ordinal indexes values() directly; a value outside its range throws
        // ArrayIndexOutOfBoundsException.
        this.viewType = ViewPattern.Type.values()[prefs.getDisplayPattern()];
        this.showEmptyGroup = true;

        final String groupTagId = prefs.getSelectedGroupTagId();
        // An empty tag means no group; otherwise the string must be a decimal integer, so "12"
        // becomes 12, and anything else makes Integer.valueOf throw NumberFormatException.
        this.groupId = TextUtils.isEmpty(groupTagId) ? null : Integer.valueOf(groupTagId);
        this.groupType = prefs.getSelectedGroupId();

        this.accessSchedule = prefs.isAccessScheduled();
        this.showFavoritesOnly = prefs.isShowFavoritesOnly();
    }

    public ServerListOptions setViewType(@NonNull ViewPattern.Type type) {
        if (viewType != type) {
            viewType = type;
            prefs.setDisplayPattern(type.ordinal());

            // setChanged must come before notifyObservers, otherwise Observable skips the
            // notification.
            setChanged();
            notifyObservers();
        }
        return this;
    }

    public ServerListOptions setAccessSchedule(boolean value) {
        if (accessSchedule != value) {
            accessSchedule = value;
            prefs.setAccessSchedule(value);
            setChanged();
            notifyObservers();
        }
        return this;
    }

    @Override
    public synchronized void addObserver(Observer o) {
        super.addObserver(o);
        if (o != null) {
            o.update(this, null);
        }
    }

    public ServerListOptions setCompactMode(boolean value) {
        if (compactMode != value) {
            compactMode = value;
            prefs.setCompactMode(value);

            setChanged();
            notifyObservers();
        }
        return this;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public int getGroupType() {
        return groupType;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public ViewPattern.Type getViewType() {
        return viewType;
    }

    public ServerListOptions setGroup(@Nullable Integer groupId, int groupType) {
        // ObjectUtils.isEqual is used instead of == because groupId is a boxed Integer that may be
        // null; both parts must match for the call to be skipped.
        if (this.groupType == groupType &&
            ObjectUtils.isEqual(this.groupId, groupId)) {
            return this;
        }

        this.groupType = groupType;
        this.groupId = groupId;

        prefs.setSelectedGroupId(this.groupType);
        // A null group is saved as a null tag id; otherwise the number is saved as its decimal
        // string, so 12 becomes "12".
        prefs.setSelectedGroupTagId(groupId == null ? null : Integer.toString(groupId));
        setChanged();
        notifyObservers();

        return this;
    }

    public boolean isAccessSchedule() {
        return accessSchedule;
    }

    public boolean isCompactMode() {
        return compactMode;
    }

    public boolean isSearching() {
        return searching;
    }

    public boolean isShowDeviceName() {
        return showDeviceName;
    }

    public boolean isShowDomain() {
        return showDomain;
    }

    public boolean isShowEmptyGroup() {
        return showEmptyGroup;
    }

    public boolean isShowFavoritesOnly() {
        return showFavoritesOnly;
    }

    public boolean isShowLogonUser() {
        return showLogonUser;
    }

    public boolean isShowNotes() {
        return showNotes;
    }

    public boolean isShowOffLine() {
        return showOffLine;
    }

    public ServerListOptions setSearch(boolean searching, String key) {
        // Search changes are not persisted; changing either the flag or the key notifies observers
        // once.
        if (this.searching == searching &&
            ObjectUtils.isEqual(this.searchKey, key)) {
            return this;
        }


        this.searching = searching;
        this.searchKey = key;


        setChanged();
        notifyObservers();
        return this;
    }

    public ServerListOptions setShowDeviceName(boolean value) {
        if (showDeviceName != value) {
            showDeviceName = value;
            prefs.setShowDeviceNameMode(value);

            setChanged();
            notifyObservers();
        }
        return this;
    }

    public ServerListOptions setShowDomain(boolean value) {
        if (showDomain != value) {
            showDomain = value;
            prefs.setShowDomain(value);

            setChanged();
            notifyObservers();
        }
        return this;
    }

    public ServerListOptions setShowEmptyGroup(boolean value) {
        // Not written to prefs, so a new instance starts at the constructor's default of true.
        if (showEmptyGroup != value) {
            showEmptyGroup = value;

            setChanged();
            notifyObservers();
        }
        return this;
    }

    public boolean isBusinessTeam() {
        return businessTeam;
    }

    public ServerListOptions setBusinessTeam(boolean value) {
        if (businessTeam != value) {
            businessTeam = value;
            setChanged();
            notifyObservers();
        }
        return this;
    }

    public boolean isGroupManageable() {
        // Reports groupEditable, which starts as true until setGroupEditable(false) is called.
        return groupEditable;
    }

    public ServerListOptions setGroupEditable(boolean value) {
        if (groupEditable != value) {
            groupEditable = value;
            setChanged();
            notifyObservers();
        }
        return this;
    }

    public ServerListOptions setShowFavoritesOnly(boolean value) {
        if (showFavoritesOnly != value) {
            showFavoritesOnly = value;
            prefs.setShowFavoritesOnly(value);

            setChanged();
            notifyObservers();
        }
        return this;
    }

    public ServerListOptions setShowLogonUser(boolean value) {
        if (showLogonUser != value) {
            showLogonUser = value;
            prefs.setShowLogonUserMode(value);

            setChanged();
            notifyObservers();
        }
        return this;
    }

    public ServerListOptions setShowNotes(boolean value) {
        if (showNotes != value) {
            showNotes = value;
            prefs.setShowLogonNotes(showNotes);

            setChanged();
            notifyObservers();
        }
        return this;
    }

    public ServerListOptions setShowOffLine(boolean value) {
        if (showOffLine != value) {
            showOffLine = value;
            prefs.setOfflineMode(value);

            setChanged();
            notifyObservers();
        }
        return this;
    }

    public String getSavedSearchKey() {
        // Reads the account name from prefs, not the in-memory searchKey.
        return prefs.getAccountName();
    }
}
