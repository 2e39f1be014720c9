/*
 * Shows a sectioned list with one header section that holds a radio row per server group, and
 * rebuilds it when the pending groups or the filter conditions change. Both setPendingItems and a
 * change on the GroupConditions notify the private DataSetObservable. Its only observer,
 * ConditionsObserver, filters pendingItems, and rebuildGroups then replaces the public groups list
 * and refreshes the view. Binding reads the current conditions to decide which radio is checked,
 * and a row click hands its group to the listener.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.MainThread;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.file.datalist.ItemFilter;
import com.galsario.remote.R;
import com.galsario.remote.serverlist.ServerGroups;
import com.galsario.remote.utils.adapter.SectionedAdapter;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adapter for showing the group list with a selectable item per group
 */
public class GroupFilterAdapter extends SectionedAdapter<SimpleItemViewHolder, RadioItemViewHolder, RecyclerView.ViewHolder> {

    private final Logger logger = LoggerFactory.getLogger("ST-Remote");

    private final Context context;
    private final Activity activity;

    public final List<ServerGroups> groups = new ArrayList<>();

    /**
     * Nothing is ever put here, so get(index, true) returns its default and every section shows
     * all its children.
     */
    private final SparseBooleanArray expandedSections = new SparseBooleanArray();
    private GroupClickListener listener;
    private final DataSetObservable dataSetObservable = new DataSetObservable();

    /**
     * A private copy of the last list given to setPendingItems; the filter runs over it on each
     * change, so the rows can be recomputed when only the conditions change.
     */
    private final List<ServerGroups.ServerGroup> pendingItems = new ArrayList<>();
    private final GroupConditions conditions;

    /**
     * The context must be an Activity, or the cast throws ClassCastException.
     */
    public GroupFilterAdapter(Context context, GroupConditions conditionSet) {
        this.context = context;
        activity = (Activity) context;
        conditions = conditionSet;
        dataSetObservable.registerObserver(new ConditionsObserver());
        // The conditions' observer callback is bridged into dataSetObservable, so a conditions
        // change reruns the same filter-and-rebuild path as new pending items.
        conditionSet.addObserver((o, arg) -> {
            if (o instanceof GroupConditions )
                dataSetObservable.notifyChanged();
        });
    }

    /**
     * A null list clears the pending items, which leaves only the two fixed rows after the
     * rebuild.
     */
    public void setPendingItems(List<ServerGroups.ServerGroup> items) {
        pendingItems.clear();
        if (null!= items) {
            pendingItems.addAll(items);
        }
        dataSetObservable.notifyChanged();
    }

    public void setListener(GroupClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getSectionCount() {
        return groups.size();
    }

    @Override
    protected int getItemCountForSection(int sectionIndex) {
        // For a section holding All, Ungrouped and two filtered groups, this returns 4.
        return expandedSections.get(sectionIndex, true) ? groups.get(sectionIndex).children.size() : 0;
    }

    @Override
    protected boolean hasFooterInSection(int sectionIndex) {
        return false;
    }

    @Override
    protected SimpleItemViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        return new SimpleItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_group_header, parent, false));
    }

    @Override
    protected RecyclerView.ViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected RadioItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new RadioItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_group_radio, parent, false));
    }

    @Override
    protected void onBindSectionHeaderViewHolder(SimpleItemViewHolder holder, int sectionIndex, int viewType) {
        ServerGroups group = groups.get(sectionIndex);
        holder.titleText.setText(group.titleRes);
        holder.titleText.setCompoundDrawablesWithIntrinsicBounds(group.iconRes, 0, 0, 0);
    }

    @Override
    protected void onBindSectionFooterViewHolder(RecyclerView.ViewHolder holder, int sectionIndex) {

    }

    @Override
    protected void onBindItemViewHolder(RadioItemViewHolder holder, int sectionIndex, int groupIndex, int viewType) {
        ServerGroups.ServerGroup grp = groups.get(sectionIndex).children.get(groupIndex);
        holder.titleText.setText(grp.name);
        // The checked state is recomputed from the current conditions on each bind, so a change to
        // them shows once the rebuild refreshes the list.
        boolean selected = grp.matches(conditions.getTag(), conditions.getType());
        holder.radioButton.setChecked(selected);
        // Only level-1 groups show a divider.
        holder.divider.setVisibility(1 == grp.level ? View.VISIBLE : View.GONE);
        // The click handler reads the group back from the view's tag, so it gets whatever group
        // was last bound to this container.
        holder.container.setTag(grp);
        holder.container.setOnClickListener(view -> {
            ServerGroups.ServerGroup grouping = (ServerGroups.ServerGroup) view.getTag();
            if (null != listener) {
                listener.onGroupClick(grouping);
            }
        });
    }

    @MainThread
    public void clear(boolean notify) {
        groups.clear();
        if (notify) {
            notifyDataSetChanged();
        }
    }

    public interface GroupClickListener {
        void onGroupClick(ServerGroups.ServerGroup selection);
    }

    /**
     * Builds exactly one section: the "all" row, then the "ungrouped" row, then the filtered items
     * in the order the filter returned them.
     */
    private void rebuildGroups(List<ServerGroups.ServerGroup> items) {
        groups.clear();

        ServerGroups baseGroup = new ServerGroups(R.string.groups_title, R.drawable.ic_group);
        baseGroup.children.add(ServerGroups.ServerGroup.create(context.getString(R.string.group_all)));
        baseGroup.children.add(ServerGroups.ServerGroup.createUngrouped(context.getString(R.string.group_ungrouped)));
        baseGroup.children.addAll(items);
        groups.add(baseGroup);
        notifyDataSetChanged();
    }

    private class ConditionsObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            // A new filter is built on each change so it picks up the current show-empty-group
            // setting; a null result from it is treated as no groups.
            ItemFilter filter = new ServerGroups.GroupFilter(null)
                    .setShowEmptyGroup(conditions.isShowEmptyGroup());

            List<ServerGroups.ServerGroup> filterResult = new ArrayList<>();
            List<ServerGroups.ServerGroup> sameLevelList = filter.apply(pendingItems);
            if (null != sameLevelList) {
                filterResult.addAll(sameLevelList);
            }
            //notify adapter of changed here.
            rebuildGroups(filterResult);
        }
    }

    /**
     * Returns null when there are no sections. Otherwise it returns the longest child name, and on
     * a tie the earlier name wins: for "ab", "cd", "xyz" the result is "xyz", and "ab" is kept
     * over "cd" before that.
     */
    public String findLongestName() {
        String result = null;
        if (!groups.isEmpty()) {
            result = "";
            for (ServerGroups serverGroups : groups) {
                List<ServerGroups.ServerGroup> children = serverGroups.children;
                if (null != children && !children.isEmpty()) {
                    for (ServerGroups.ServerGroup child : serverGroups.children) {
                        if (child.name.length() > result.length()) {
                            result = child.name;
                        }
                    }
                }
            }
        }
        return result;
    }
}
