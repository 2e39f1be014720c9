package com.galsario.remote.serverlist;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.file.datalist.ItemFilter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The account's computer groups as the group pickers and filters list them.
 */
public class ServerGroups {
    /** Group types of the filter: 0 all, 1 default group, 2 group, 3 schedule. */
    public static final int TYPE_ALL = 0, TYPE_DEFAULT = 1, TYPE_GROUP = 2, TYPE_SCHEDULE = 3;

    /** A section of the group picker: its title, icon and groups. */
    public final int titleRes;
    public final int iconRes;
    public final List<ServerGroup> children = new ArrayList<>();

    public ServerGroups(int titleRes, int iconRes) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }

    public static class ServerGroup {
        public final Integer id;
        public final String name;
        public final int type;
        public final List<ServerGroup> children = new ArrayList<>();
        /** Whether the group can be picked (a target the user may move computers to). */
        public boolean enabled = true;
        /** Nesting depth; top-level groups (1) are set off by a divider. */
        public int level = 1;
        /** Number of computers in the group. */
        public int count;

        public ServerGroup(Integer id, String name, int type) {
            this.id = id;
            this.name = name;
            this.type = type;
        }

        /** The "all groups" entry: no id. */
        public static ServerGroup create(String name) {
            return new ServerGroup(null, name, TYPE_ALL);
        }

        /** The "ungrouped" entry: computers of the default group. */
        public static ServerGroup createUngrouped(String name) {
            return new ServerGroup(null, name, TYPE_DEFAULT);
        }

        public boolean matches(@Nullable Integer groupId, int groupType) {
            return type == groupType && (id == null ? groupId == null : id.equals(groupId));
        }
    }

    /** Drops groups without computers unless empty groups are shown. */
    public static class GroupFilter extends ItemFilter<ServerGroup> {
        private boolean showEmptyGroup = true;

        public GroupFilter(@Nullable ItemFilter<ServerGroup> next) {
            super(next);
        }

        public GroupFilter setShowEmptyGroup(boolean showEmptyGroup) {
            this.showEmptyGroup = showEmptyGroup;
            return this;
        }

        @Override
        protected boolean matches(@NonNull ServerGroup group) {
            return !showEmptyGroup && group.count == 0;
        }
    }

    /** The default group first, then by name. */
    public static class ServerGroupComparator implements Comparator<ServerGroup> {
        @Override
        public int compare(ServerGroup a, ServerGroup b) {
            if (a.type != b.type) {
                if (a.type == TYPE_DEFAULT) return -1;
                if (b.type == TYPE_DEFAULT) return 1;
            }
            final String x = a.name == null ? "" : a.name, y = b.name == null ? "" : b.name;
            return x.compareToIgnoreCase(y);
        }
    }

    /** Keeps the groups whose name contains the key (case-insensitive); no key keeps all. */
    public static class ServerItemFilter {
        private final ServerItemFilter next;
        private String key;

        public ServerItemFilter(@Nullable ServerItemFilter next) {
            this.next = next;
        }

        public ServerItemFilter withKey(String key) {
            this.key = key;
            return this;
        }

        public List<ServerGroup> filter(@NonNull List<ServerGroup> groups) {
            final List<ServerGroup> kept = new ArrayList<>();
            final String k = TextUtils.isEmpty(key) ? null : key.toLowerCase(Locale.US);
            for (ServerGroup g : groups) {
                if (k == null || (g.name != null && g.name.toLowerCase(Locale.US).contains(k))) kept.add(g);
            }
            return next == null ? kept : next.filter(kept);
        }
    }
}
