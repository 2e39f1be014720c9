/*
 * Models one section of the remote list and the filters and order the section list goes through. A
 * private constructor, reached through forGroup or forSchedule, fixes the type and derives the
 * picker id and name from either the group fields or the schedule fields. Items keeps a section's
 * computers keyed by site name in insertion order, and can hand out a re-sorted copy. GroupOrder
 * ranks sections by type and then by name; GroupSortFilter applies that order, and GroupTypeFilter
 * picks sections by type and id, both built on the ItemFilter chain.
 */
package com.galsario.remote.serverlist;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.file.datalist.ItemFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A section of the remote list: the default group, a named group or a schedule, with its
 * computers keyed by site name in display order.
 */
public class GroupItem {
    /**
     * GroupOrder compares types by declaration order, so reordering these constants reorders the
     * sections.
     */
    public enum GroupType { DEFAULT_GROUP, GROUP, SCHEDULE }

    /** Computers of a group by site name, in insertion (display) order. */
    public static class Items {
        private final LinkedHashMap<String, ServerItem> map = new LinkedHashMap<>();

        public void put(String siteName, ServerItem item) { map.put(siteName, item); }
        /**
         * Returns a new list, so changing it leaves the map as it is.
         */
        public List<ServerItem> values() { return new ArrayList<>(map.values()); }
        public int size() { return map.size(); }
        public boolean isEmpty() { return map.isEmpty(); }

        @Nullable
        public ServerItem valueAt(int index) {
            // Walks the values on each call, so a lookup costs up to the map size. With 3
            // computers, valueAt(2) gives the third and valueAt(3) gives null.
            if (index < 0 || index >= map.size()) return null;
            int i = 0;
            for (ServerItem item : map.values()) if (i++ == index) return item;
            return null;
        }

        public Items sortedCopy(Comparator<ServerItem> comparator) {
            final List<Map.Entry<String, ServerItem>> entries = new ArrayList<>(map.entrySet());
            // Sorts the entries by their computers and keeps each site-name key. Collections.sort
            // is stable, so computers that compare equal keep their display order. The original
            // Items is not changed.
            Collections.sort(entries, (a, b) -> comparator.compare(a.getValue(), b.getValue()));
            final Items copy = new Items();
            for (Map.Entry<String, ServerItem> e : entries) copy.put(e.getKey(), e.getValue());
            return copy;
        }
    }

    @NonNull
    public final GroupType type;
    /** Team group id (GROUP, DEFAULT_GROUP) or schedule id (SCHEDULE). */
    public final Integer groupId;
    public final String groupName;
    public final Integer scheduleId;
    public final String scheduleName;
    public String summary;
    public boolean hasItems;
    public Items items = new Items();
    /** Id and name as the group pickers show them. */
    public final Integer id;
    public final String name;
    private boolean selectable = true;
    private boolean allSelected;
    /**
     * 0 means no count was set; see getItemCount.
     */
    private int itemCount;

    private GroupItem(@NonNull GroupType type, Integer groupId, String groupName, Integer scheduleId, String scheduleName) {
        this.type = type;
        this.groupId = groupId;
        this.groupName = groupName;
        this.scheduleId = scheduleId;
        this.scheduleName = scheduleName;
        // For SCHEDULE the picker id and name come from the schedule fields. forSchedule still
        // stores its groupId argument in groupId.
        this.id = type == GroupType.SCHEDULE ? scheduleId : groupId;
        this.name = type == GroupType.SCHEDULE ? scheduleName : groupName;
    }

    public static GroupItem forGroup(Integer groupId, String groupName, boolean isDefault) {
        return new GroupItem(isDefault ? GroupType.DEFAULT_GROUP : GroupType.GROUP, groupId, groupName, null, null);
    }

    public static GroupItem forSchedule(Integer groupId, Integer scheduleId, String scheduleName) {
        return new GroupItem(GroupType.SCHEDULE, groupId, null, scheduleId, scheduleName);
    }

    /** The same group without its computers. */
    public static GroupItem copyOf(GroupItem g) {
        // The copy starts with empty items and no itemCount, so its getItemCount is 0 until
        // computers are added or a count is set.
        final GroupItem c = new GroupItem(g.type, g.groupId, g.groupName, g.scheduleId, g.scheduleName);
        c.summary = g.summary;
        c.hasItems = g.hasItems;
        c.selectable = g.selectable;
        c.allSelected = g.allSelected;
        return c;
    }

    /** Key of the group's collapsed state: type and id. */
    public String getGroupTag() {
        // For example "GROUP:5". The type keeps a group and a schedule with the same id apart. A
        // null id gives "GROUP:null".
        return type.name() + ":" + id;
    }

    public boolean isSelectable() { return selectable; }
    public void setSelectable(boolean selectable) { this.selectable = selectable; }
    public boolean isAllSelected() { return allSelected; }
    public void setAllSelected(boolean allSelected) { this.allSelected = allSelected; }
    /**
     * A positive set count wins: with setItemCount(12) and 3 computers the result is 12. With 0,
     * or a negative value, the result is the 3 computers held.
     */
    public int getItemCount() { return itemCount > 0 ? itemCount : items.size(); }
    public void setItemCount(int itemCount) { this.itemCount = itemCount; }

    /** Schedules show no computer count. */
    public boolean isCountVisible() {
        return type != GroupType.SCHEDULE;
    }

    /** Default group first, then groups, then schedules; by name within a type. */
    public static class GroupOrder implements Comparator<GroupItem> {
        @Override
        public int compare(GroupItem a, GroupItem b) {
            final int t = a.type.compareTo(b.type);
            if (t != 0) return t;
            // A null name counts as empty, so it sorts first within its type.
            final String x = a.name == null ? "" : a.name, y = b.name == null ? "" : b.name;
            return x.compareToIgnoreCase(y);
        }
    }

    /** Keeps every group and sorts them: by type and name, reversed for "desc". */
    public static class GroupSortFilter extends ItemFilter<GroupItem> {
        private boolean descending;

        public GroupSortFilter(@Nullable ItemFilter<GroupItem> next) {
            super(next);
        }

        public GroupSortFilter withSort(@Nullable String type, @Nullable String order) {
            // Only order is read: any text containing "desc", in any case, sorts descending. Null
            // or empty sorts ascending. Descending reverses the whole order, so schedules come
            // before the default group.
            descending = !TextUtils.isEmpty(order) && order.toLowerCase(Locale.US).contains("desc");
            return this;
        }

        @Override
        protected boolean matches(@NonNull GroupItem item) {
            // Never true, so this filter keeps every group and only reorders them.
            return false;
        }

        @Override
        public List<GroupItem> apply(List<GroupItem> items) {
            // Sorts a copy, so the caller's list keeps its order; the sorted copy is then handed
            // to the base apply.
            final List<GroupItem> sorted = new ArrayList<>(items);
            Comparator<GroupItem> order = new GroupOrder();
            Collections.sort(sorted, descending ? Collections.reverseOrder(order) : order);
            return super.apply(sorted);
        }
    }

    /** Drops groups of another type, or of another id when an id is picked; no type keeps all. */
    public static class GroupTypeFilter extends ItemFilter<GroupItem> {
        private GroupType type;
        private Integer id;

        public GroupTypeFilter(@Nullable ItemFilter<GroupItem> next) {
            super(next);
        }

        public GroupTypeFilter withType(@Nullable GroupType type) {
            this.type = type;
            return this;
        }

        public GroupTypeFilter withId(@Nullable Integer id) {
            this.id = id;
            return this;
        }

        @Override
        protected boolean matches(@NonNull GroupItem item) {
            // With no type set this is false for every group, whatever the id. With type GROUP and
            // id 5, a GROUP with id 7 or any SCHEDULE gives true, and a GROUP with id 5 gives
            // false.
            return type != null && (item.type != type || (id != null && !id.equals(item.id)));
        }
    }
}
