/*
 * Holds the Remote tab's list state as a java.util.Observable. Each setter computes whether the
 * new value differs, stores it, and notifies observers only on a real change. notifyObservers is
 * called without an argument, so observers read the getters to learn what changed. Notification
 * runs synchronously on the caller's thread.
 */
package com.galsario.remote.serverlist;

import java.util.Objects;
import java.util.Observable;

/**
 * What the Remote tab shows about its list: counts, search, refresh outcome, offline and team
 * state, and the view mode. Observers hear every change.
 */
public class ServerListState extends Observable {
    /**
     * All fields start at the Java defaults: 0, false or null.
     */
    private int dataCount;
    private int itemCount;
    private String refreshInfo;
    private String searchText;
    private boolean groupEditable;
    private boolean groupView;
    private boolean offline;
    private boolean refreshError;
    private boolean schedule;
    private boolean searchExpanded;
    private boolean teamUnavailable;

    /**
     * setChanged must come before notifyObservers, or Observable skips the notification. When the
     * value is unchanged nothing fires, so setting 5 twice notifies only once.
     */
    private void changed(boolean differs) {
        if (differs) {
            setChanged();
            notifyObservers();
        }
    }

    /** Computers known in total. */
    public int getDataCount() { return dataCount; }
    /**
     * The difference is taken before the assignment. For example, dataCount 5 set to 5 gives d
     * false and no notification; 5 set to 6 notifies once.
     */
    public void setDataCount(int v) { final boolean d = dataCount != v; dataCount = v; changed(d); }
    /** Computers shown after the filters. */
    public int getItemCount() { return itemCount; }
    public void setItemCount(int v) { final boolean d = itemCount != v; itemCount = v; changed(d); }
    public String getRefreshInfo() { return refreshInfo; }
    /**
     * Objects.equals handles null on either side: null to null is no change, while null to an
     * empty string is a change and notifies.
     */
    public void setRefreshInfo(String v) { final boolean d = !Objects.equals(refreshInfo, v); refreshInfo = v; changed(d); }
    public String getSearchText() { return searchText; }
    public void setSearchText(String v) { final boolean d = !Objects.equals(searchText, v); searchText = v; changed(d); }
    public boolean isGroupEditable() { return groupEditable; }
    public void setGroupEditable(boolean v) { final boolean d = groupEditable != v; groupEditable = v; changed(d); }
    public boolean isGroupView() { return groupView; }
    public void setGroupView(boolean v) { final boolean d = groupView != v; groupView = v; changed(d); }
    public boolean isOffline() { return offline; }
    public void setOffline(boolean v) { final boolean d = offline != v; offline = v; changed(d); }
    public boolean isRefreshError() { return refreshError; }
    public void setRefreshError(boolean v) { final boolean d = refreshError != v; refreshError = v; changed(d); }
    public boolean isSchedule() { return schedule; }
    public void setSchedule(boolean v) { final boolean d = schedule != v; schedule = v; changed(d); }
    public boolean isSearchExpanded() { return searchExpanded; }
    public void setSearchExpanded(boolean v) { final boolean d = searchExpanded != v; searchExpanded = v; changed(d); }
    public boolean isTeamUnavailable() { return teamUnavailable; }
    public void setTeamUnavailable(boolean v) { final boolean d = teamUnavailable != v; teamUnavailable = v; changed(d); }
}
