/*
 * Holds the selected group tag, the group type and the empty-group flag as an Observable. It
 * notifies observers only when a value actually changes, and it pushes the current state to each
 * observer as soon as that observer is added.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import androidx.annotation.Nullable;

import com.galsario.remote.utils.ObjectUtils;

import java.util.Observable;
import java.util.Observer;

public class GroupConditions extends Observable {
    private Integer selectedTag;
    private int selectedType;
    private boolean showEmptyGroup;

    public Integer getTag() {
        return selectedTag;
    }

    @Override
    public synchronized void addObserver(Observer o) {
        super.addObserver(o);
        if (null != o) {
            o.update(this, null);
        }
    }

    public int getType() {
        return selectedType;
    }

    public GroupConditions set(@Nullable Integer tag, int type) {
        // Tag and type are updated together with one notification. A null tag is allowed and is
        // compared through ObjectUtils.isEqual.
        if (!ObjectUtils.isEqual(selectedTag, tag) || selectedType != type) {
            this.selectedType = type;
            selectedTag = tag;
            setChanged();
            notifyObservers();
        }
        return this;
    }

    public boolean isShowEmptyGroup() {
        return showEmptyGroup;
    }

    public GroupConditions setShowEmptyGroup(boolean showEmptyGroup) {
        if (this.showEmptyGroup != showEmptyGroup) {
            this.showEmptyGroup = showEmptyGroup;
            setChanged();
            notifyObservers();
        }
        return this;
    }
}
