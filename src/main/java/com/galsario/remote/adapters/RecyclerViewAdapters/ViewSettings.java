/*
 * Holds three display flags (compact, group and schedule) as an Observable. Each setter notifies
 * observers only when its flag actually changes, and every newly added observer receives the
 * current state at once.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import com.galsario.remote.utils.ObjectUtils;

import java.util.Observable;
import java.util.Observer;

/**
 * Display settings; observers are notified when a value changes
 */
public class ViewSettings extends Observable {

    private boolean compact, group, schedule;

    public ViewSettings setCompact(boolean compact) {
        if (this.compact!= compact) {
            this.compact = compact;
            setChanged();
            notifyObservers();
        }
        return this;
    }

    @Override
    public synchronized void addObserver(Observer o) {
        // The immediate update with a null argument lets a new observer apply the current flags
        // without waiting for a change.
        super.addObserver(o);
        if (null != o) {
            o.update(this, null);
        }
    }

    public ViewSettings setGroup(boolean group) {
        if (this.group!= group) {
            this.group = group;
            setChanged();
            notifyObservers();
        }
        return this;
    }

    public boolean isCompact() {
        return compact;
    }

    public boolean isGroup() {
        return group;
    }

    public boolean isSchedule() {
        return schedule;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ViewSettings that = (ViewSettings) o;
        return compact == that.compact &&
                group == that.group &&
                schedule == that.schedule;
    }

    /**
     * Follows the same compare-then-notify rule as the other setters, so repeating the current
     * value sends nothing.
     */
    public ViewSettings setSchedule(boolean schedule) {
        if (this.schedule!= schedule) {
            this.schedule = schedule;
            setChanged();
            notifyObservers();
        }
        return this;
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hash(compact, group, schedule);
    }
}
