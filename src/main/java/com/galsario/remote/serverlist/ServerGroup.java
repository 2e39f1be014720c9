package com.galsario.remote.serverlist;

import androidx.annotation.Nullable;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.json.FulongServerJson;
import com.galsario.fulong.json.FulongServersJson;
import com.galsario.remote.bean.ServerInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A source of the remote list: the account's computers from the cloud (refreshed in the
 * foreground), or the computers added by address on this device (refreshed in the background).
 */
public class ServerGroup {
    @Nullable
    public final FulongContext context;
    public final String userName;
    /** True for the local list, which is refreshed on the background schedule. */
    public final boolean background;
    private boolean sortByStatus;
    private boolean grouped;
    private final List<ServerInfo> servers = new ArrayList<>();
    private final Map<Integer, String> groups = new LinkedHashMap<>();
    private final Map<String, Integer> groupIds = new HashMap<>();

    private ServerGroup(@Nullable FulongContext context, String userName, boolean background) {
        this.context = context;
        this.userName = userName;
        this.background = background;
    }

    public static ServerGroup forAccount(FulongContext context, String userName) {
        return new ServerGroup(context, userName, false);
    }

    public static ServerGroup forLocal(@Nullable FulongContext context, String userName) {
        return new ServerGroup(context, userName, true);
    }

    public ServerGroup setSortByStatus(boolean sortByStatus) {
        this.sortByStatus = sortByStatus;
        return this;
    }

    public ServerGroup setGrouped(boolean grouped) {
        this.grouped = grouped;
        return this;
    }

    /** Replaces the known computers; null clears them. */
    public synchronized ServerGroup setServers(@Nullable List<ServerInfo> list) {
        servers.clear();
        if (list != null) servers.addAll(list);
        return this;
    }

    public synchronized List<ServerInfo> getServers() {
        return new ArrayList<>(servers);
    }

    /** The account's named groups and each computer's group (by uuid) from a list answer; null clears them. */
    public synchronized ServerGroup setGroups(@Nullable FulongServersJson json) {
        groups.clear();
        groupIds.clear();
        if (json != null && json.getGroups() != null) groups.putAll(json.getGroups());
        if (json != null && json.getServers() != null) {
            for (FulongServerJson s : json.getServers()) if (s.getGroupId() != null) groupIds.put(s.getDevUUID(), s.getGroupId());
        }
        return this;
    }

    public synchronized Map<Integer, String> getGroups() {
        return new LinkedHashMap<>(groups);
    }

    /** The group of the computer with this uuid; null for the default group. */
    @Nullable
    public synchronized Integer getGroupId(@Nullable String uuid) {
        return groupIds.get(uuid);
    }

    public boolean isSortByStatus() { return sortByStatus; }
    public boolean isGrouped() { return grouped; }
}
