/*
 * Declares what a selectable, expandable server list adapter offers: loading data, sorting,
 * selecting or deselecting all items, expanding or collapsing all groups, clearing, and reporting
 * a group's new name. Seven of its ten methods return a SelectableAdapter, which allows chained
 * calls.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import androidx.annotation.Nullable;

import java.util.Collection;

public interface SelectableAdapter<T> {

    SelectableAdapter<T> setData(@Nullable  Collection<T> items);

    SelectableAdapter<T> setAllExpanded(boolean expand);

    void applySort(@Nullable String type, @Nullable String dir);

    SelectableAdapter<T> setSort(@Nullable String type, @Nullable String dir);

    SelectableAdapter<T> setActionListener(ServerListActionListener listener);

    SelectableAdapter<T> selectAll();

    SelectableAdapter<T> deselectAll();

    SelectableAdapter<T> setAllCollapsed(boolean collapse);

    void clear(boolean notify);

    void onNameChanged(int groupId, String name);
}
