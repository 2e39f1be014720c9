/*
 * Shows server groups as a single-choice list that can be filtered by a key. Two lists are kept:
 * allItems holds every group, and groupItems holds what is shown. A change to either the full list
 * or the key fires a private DataSetObservable. Its one observer filters allItems into a new
 * groupItems and rebinds the rows. Tapping a row sets selectedId from the row's tag, or clears it
 * to -1, and then rebinds every row so that at most one stays checked.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.R;
import com.galsario.remote.serverlist.ServerGroups;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GroupSelectAdapter extends RecyclerView.Adapter<CheckedItemViewHolder> {

    private static final Logger logger = LoggerFactory.getLogger("ST-GroupSelectDialog");

    private List<ServerGroups.ServerGroup> groupItems;
    /**
     * -1 means nothing is selected. 0 selects the group whose id is null, as mapped by the view
     * holder's tag.
     */
    private int selectedId = -1;
    private LayoutInflater inflater;

    /**
     * Internal channel that links setAllItems and setFilterKey to GroupDataObserver. It is
     * separate from RecyclerView's own observers.
     */
    private final DataSetObservable dataSetObservable = new DataSetObservable();
    private final List<ServerGroups.ServerGroup> allItems = new ArrayList<>();
    private String filterKey;

    public GroupSelectAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        // Registered once here; after unregisterObservers, later calls to setAllItems or
        // setFilterKey no longer change what is shown.
        dataSetObservable.registerObserver(new GroupDataObserver());
    }

    public int getSelectedId() {
        return selectedId;
    }

    @Override
    public void onBindViewHolder(@NonNull CheckedItemViewHolder holder, int position) {
        holder.bind(groupItems.get(position), selectedId);
        // A new listener is attached on each bind, replacing the one from the row's previous
        // position, so the captured holder always matches the current row.
        holder.checkedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckedTextView view = holder.checkedText;
                // Toggles the tapped row first. For example, tapping a checked row unchecks it and
                // sets selectedId to -1, while tapping an unchecked row with tag 7 sets selectedId
                // to 7.
                view.setChecked(!view.isChecked());
                if (holder.checkedText.isChecked()) {
                    selectedId = (int) v.getTag();
                } else {
                    selectedId = -1;
                }
                // A full rebind is needed so that the row that was checked before is unchecked
                // through bind.
                GroupSelectAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @NonNull
    @Override
    public CheckedItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        logger.trace("");
        return new CheckedItemViewHolder(inflater.inflate(R.layout.group_select_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return groupItems == null ? 0 : groupItems.size();
    }

    public void unregisterObservers() {
        if (dataSetObservable != null) {
            dataSetObservable.unregisterAll();
        }
    }

    /**
     * The list is copied into allItems, so later changes to the caller's list are not seen until
     * the next call.
     */
    public void setAllItems(List<ServerGroups.ServerGroup> all) {
        allItems.clear();
        allItems.addAll(all);
        dataSetObservable.notifyChanged();
    }

    /**
     * Shows the list as given, without copying it and without filtering. The observer also calls
     * this with its filtered copy.
     */
    public void setGroupItems(List<ServerGroups.ServerGroup> groupItems) {
        this.groupItems = groupItems;
        notifyDataSetChanged();
    }

    public void setFilterKey(String filterKey) {
        this.filterKey = filterKey;
        dataSetObservable.notifyChanged();
    }

    /**
     * Recomputes the visible list after any notifyChanged, always starting from the full allItems
     * with the current filterKey.
     */
    private class GroupDataObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            if (allItems == null) {
                return;
            }

            List<ServerGroups.ServerGroup> groups = new ArrayList<>();
            // The filter is built with null and the current key, then applied to all items. Its
            // results are copied into a new list, so later filter runs do not change the list
            // already shown.
            groups.addAll(new ServerGroups.ServerItemFilter(null)
                    .withKey(filterKey)
                    .filter(allItems));
            setGroupItems(groups);

            super.onChanged();
        }
    }
}
