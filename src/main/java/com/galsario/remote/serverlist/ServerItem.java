package com.galsario.remote.serverlist;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.file.datalist.ItemFilter;
import com.galsario.fulong.json.FulongServerDetailJson;
import com.galsario.remote.bean.ServerInfo;

import java.io.Serializable;
import java.util.Locale;

/**
 * One computer row of the remote list: the computer and its row state (expanded, selected,
 * favorite).
 */
public class ServerItem implements Serializable {
    /** Row states for the icon: offline, online, in session. */
    public static final int STATE_OFFLINE = 0, STATE_ONLINE = 1, STATE_SESSION = 2;

    private final ServerInfo serverInfo;
    private transient FulongServerDetailJson serverDetail;
    private boolean expanded;
    private boolean selected;
    private boolean favorite;
    private String label;
    private String groupId;
    private String iconPath;

    public ServerItem(@NonNull ServerInfo serverInfo) {
        this.serverInfo = serverInfo;
    }

    public ServerInfo getServerInfo() {
        return serverInfo;
    }

    /** The detail fetched for this computer, null until one is set. */
    @Nullable
    public FulongServerDetailJson getServerDetail() {
        return serverDetail;
    }

    public void setServerDetail(@Nullable FulongServerDetailJson serverDetail) {
        this.serverDetail = serverDetail;
    }

    public int getState() {
        if (!serverInfo.isOnline()) return STATE_OFFLINE;
        return serverInfo.hasSessionId() ? STATE_SESSION : STATE_ONLINE;
    }

    /** Name of the group the computer is listed in; null when it is in none. */
    @Nullable
    public String getLabel() { return label; }
    public void setLabel(@Nullable String label) { this.label = label; }

    /** Id of the group the computer is listed in; null when it is in none. */
    @Nullable
    public String getGroupId() { return groupId; }
    public void setGroupId(@Nullable String groupId) { this.groupId = groupId; }

    /** The computer's own icon, when the cloud gives one; null uses its type's icon. */
    @Nullable
    public String getIconPath() { return iconPath; }
    public void setIconPath(@Nullable String iconPath) { this.iconPath = iconPath; }

    public int getListType() {
        return serverInfo.getType();
    }

    public boolean isExpanded() { return expanded; }
    public void setExpanded(boolean expanded) { this.expanded = expanded; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
    public boolean isFavorite() { return favorite; }
    public void setFavorite(boolean favorite) { this.favorite = favorite; }

    /** Only computers of the account (not shared ones) can be picked for group actions. */
    public boolean isCheckable() {
        return !serverInfo.isShared();
    }

    /** Drops offline computers. */
    public static class ServerStatusFilter extends ItemFilter<ServerItem> {
        public ServerStatusFilter(@Nullable ItemFilter<ServerItem> next) {
            super(next);
        }

        @Override
        protected boolean matches(@NonNull ServerItem item) {
            return !item.serverInfo.isOnline();
        }
    }

    /** Drops computers that are not favorites. */
    public static class ServerFavoriteFilter extends ItemFilter<ServerItem> {
        public ServerFavoriteFilter(@Nullable ItemFilter<ServerItem> next) {
            super(next);
        }

        @Override
        protected boolean matches(@NonNull ServerItem item) {
            return !item.favorite;
        }
    }

    /** Drops computers listed in another group than the group value; no value keeps the ungrouped. */
    public static class GroupTypeFilter extends ItemFilter<ServerItem> {
        private String groupValue;

        public GroupTypeFilter(@Nullable ItemFilter<ServerItem> next) {
            super(next);
        }

        public GroupTypeFilter setGroupValue(String value) {
            this.groupValue = value;
            return this;
        }

        @Override
        protected boolean matches(@NonNull ServerItem item) {
            return !TextUtils.equals(groupValue, item.groupId);
        }
    }

    /**
     * Drops computers none of whose chosen fields contains the query (case-insensitive); the
     * computer name is always searched when chosen, an empty query keeps all.
     */
    public static class ServerTextFilter extends ItemFilter<ServerItem> {
        private String query;
        private boolean deviceName, user, notes, ip, computerName, path, domain;

        public ServerTextFilter(@Nullable ItemFilter<ServerItem> next) {
            super(next);
        }

        public ServerTextFilter withQuery(String query) { this.query = query; return this; }
        public ServerTextFilter byDeviceName(boolean on) { deviceName = on; return this; }
        public ServerTextFilter byUser(boolean on) { user = on; return this; }
        public ServerTextFilter byNotes(boolean on) { notes = on; return this; }
        public ServerTextFilter byIp(boolean on) { ip = on; return this; }
        public ServerTextFilter byComputerName(boolean on) { computerName = on; return this; }
        public ServerTextFilter withPath(boolean on) { path = on; return this; }
        public ServerTextFilter byDomain(boolean on) { domain = on; return this; }

        private static boolean has(String field, String q) {
            return field != null && field.toLowerCase(Locale.US).contains(q);
        }

        @Override
        protected boolean matches(@NonNull ServerItem item) {
            if (TextUtils.isEmpty(query)) return false;
            final String q = query.toLowerCase(Locale.US);
            final ServerInfo s = item.serverInfo;
            final boolean found = (computerName && has(s.getName(), q))
                    || (deviceName && has(s.getHostName(), q))
                    || (user && has(path ? s.getPathName(domain) : s.getUserName(), q))
                    || (notes && has(s.getNote(), q))
                    || (ip && (has(s.getIpAddress(), q) || has(s.getAddress(), q)))
                    || (domain && has(s.getDomain(), q));
            return !found;
        }
    }
}
