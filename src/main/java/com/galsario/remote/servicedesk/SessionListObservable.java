/*
 * Holds the session list's sort key and direction, starting at state ascending, and notifies
 * observers when either one changes.
 */
package com.galsario.remote.servicedesk;

import java.util.Observable;

/**
 * The sort of the support-session list (sortBy: 0 name, 1 state, 2 device, 3 status; sortWay:
 * 0 ascending, 1 descending); observers are told of each change.
 */
public class SessionListObservable extends Observable {
    public static final int SORT_BY_NAME = 0;
    public static final int SORT_BY_STATE = 1;
    public static final int SORT_BY_OS = 2;
    public static final int SORT_BY_STATUS = 3;
    public static final int SORT_ASCENDING = 0;
    public static final int SORT_DESCENDING = 1;

    private int sortBy = SORT_BY_STATE;
    private int sortWay = SORT_ASCENDING;

    public int getSortBy() {
        return sortBy;
    }

    public int getSortWay() {
        return sortWay;
    }

    public void setSortBy(int sortBy) {
        // Setting the current value notifies no one. setChanged must come before notifyObservers,
        // which otherwise does nothing. Values are not range-checked.
        if (this.sortBy != sortBy) {
            this.sortBy = sortBy;
            setChanged();
            notifyObservers();
        }
    }

    public void setSortWay(int sortWay) {
        if (this.sortWay != sortWay) {
            this.sortWay = sortWay;
            setChanged();
            notifyObservers();
        }
    }
}
