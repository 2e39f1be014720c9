/*
 * Holds the server list's search and filter state as an Observable. Every setter compares the new
 * value with the stored one and, only when they differ, marks the object changed and notifies all
 * observers with a null argument. Registering an observer immediately delivers the current state,
 * so the observer needs no separate first read. Setters return this for chaining, but each setter
 * that changes something fires its own notification, so a chain that changes two values notifies
 * twice.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import com.galsario.remote.serverlist.GroupItem;
import com.galsario.remote.utils.ObjectUtils;

import java.util.Observable;
import java.util.Observer;

/**
 * Search and filter options; observers are notified when a value changes
 */
public class FilterOptions extends Observable {

    private final String username;
    /**
     * showAll starts true and has no setter, so isShowAll always returns true. searching starts
     * false.
     */
    private boolean showAll = true, searching;
    private boolean showEmptyGroup, showFavoritesOnly, showLogonUser, showDomain, showDeviceName, showNotes, showOffLineDevice;
    private String searchKey;
    /**
     * Null stands for the default group, as getGroupValue relies on.
     */
    private Integer groupId;
    private GroupItem.GroupType groupType;

    public FilterOptions(String username) {
        this.username = username;
    }

    public Integer getGroupId() {
        return groupId;
    }

    @Override
    public synchronized void addObserver(Observer o) {
        super.addObserver(o);
        if (null != o) {
            o.update(this, null);
        }
    }

    /** The selected group's id as the computers' group id, or null for the default group. */
    public String getGroupValue() {
        // For example, id 42 gives "42", while null stays null rather than becoming the text
        // "null".
        return groupId == null ? null : String.valueOf(groupId);
    }

    /** The list has no option hiding addresses: IP search follows the search filter alone. */
    public boolean isIpShown() {
        return true;
    }

    public GroupItem.GroupType getGroupType() {
        return groupType;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public String getUsername() {
        return username;
    }

    public FilterOptions setGroup(Integer groupId, GroupItem.GroupType groupType) {
        // Id and type change as a pair with a single notification. Ids are compared through
        // ObjectUtils.isEqual and types by reference, so switching to the same id with a different
        // type still notifies.
        if (!ObjectUtils.isEqual(this.groupId, groupId)||this.groupType != groupType) {
            this.groupId = groupId;
            this.groupType = groupType;
            // setChanged must come before notifyObservers, because Observable skips the
            // notification while the changed flag is unset.
            setChanged();
            notifyObservers();
        }
        return this;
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

    public boolean isShowAll() {
        return showAll;
    }

    public boolean isShowLogonUser() {
        return showLogonUser;
    }

    public boolean isShowNotes() {
        return showNotes;
    }

    public boolean isShowOffLineDevice() {
        return showOffLineDevice;
    }

    public FilterOptions setSearch(boolean searching, String searchKey) {
        // A change in either the flag or the key is enough to notify. Both are stored before the
        // notification, so observers never see the new flag paired with the old key.
        if (this.searching != searching||!ObjectUtils.isEqual(this.searchKey,searchKey)) {
            this.searching = searching;
            this.searchKey = searchKey;

            setChanged();
            notifyObservers();
        }
        return this;
    }

    /**
     * Uses the same compare-then-notify rule as the other flag setters, so passing the current
     * value again sends nothing to observers.
     */
    public FilterOptions setShowDeviceName(boolean showDeviceName) {
        if (this.showDeviceName != showDeviceName) {
            this.showDeviceName = showDeviceName;
            setChanged();
            notifyObservers();
        }
        return this;
    }

    public FilterOptions setShowDomain(boolean showDomain) {
        if (this.showDomain != showDomain) {
            this.showDomain = showDomain;
            setChanged();
            notifyObservers();
        }
        return this;
    }

    public FilterOptions setShowEmptyGroup(boolean showEmptyGroup) {
        if (this.showEmptyGroup != showEmptyGroup) {
            this.showEmptyGroup = showEmptyGroup;
            setChanged();
            notifyObservers();
        }
        return this;
    }

    public FilterOptions setShowFavoritesOnly(boolean showFavoritesOnly) {
        if (this.showFavoritesOnly != showFavoritesOnly) {
            this.showFavoritesOnly = showFavoritesOnly;
            setChanged();
            notifyObservers();
        }
        return this;
    }

    public FilterOptions setShowLogonUser(boolean showLogonUser) {
        if (this.showLogonUser != showLogonUser) {
            this.showLogonUser = showLogonUser;
            setChanged();
            notifyObservers();
        }
        return this;
    }

    public FilterOptions setShowNotes(boolean showNotes) {
        if (this.showNotes != showNotes) {
            this.showNotes = showNotes;
            setChanged();
            notifyObservers();
        }
        return this;
    }

    public FilterOptions setShowOffLineDevice(boolean showOffLineDevice) {
        if (this.showOffLineDevice != showOffLineDevice) {
            this.showOffLineDevice = showOffLineDevice;
            setChanged();
            notifyObservers();
        }
        return this;
    }
}
