package com.galsario.remote.serverlist;

import androidx.annotation.Nullable;

import com.galsario.fulong.FulongContext;
import com.galsario.remote.bean.ServerInfo;

import java.util.ArrayList;
import java.util.List;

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

    public boolean isSortByStatus() { return sortByStatus; }
    public boolean isGrouped() { return grouped; }
}
