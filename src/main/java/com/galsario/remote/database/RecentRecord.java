package com.galsario.remote.database;

import androidx.annotation.Nullable;

import com.galsario.remote.bean.RecentServer;
import com.galsario.remote.bean.ServerInfo;

/**
 * A stored recent connection of a user: the address (encoded for token connections), the session
 * type and kind, and whether it is live and synced with the service.
 */
public class RecentRecord {
    public final String ownerId;
    public String address;
    public final int type;
    public int kind;
    private boolean encoded;
    private boolean active;
    private boolean synced;
    public String name;
    public long lastConnectTime;
    private transient ServerInfo serverInfo;

    public RecentRecord(String ownerId, String address, int type) {
        this.ownerId = ownerId;
        this.address = address;
        this.type = type;
    }

    public boolean isEncoded() { return encoded; }
    public RecentRecord setEncoded(boolean encoded) { this.encoded = encoded; return this; }
    public boolean isActive() { return active; }
    public RecentRecord setActive(boolean active) { this.active = active; return this; }
    public boolean isSynced() { return synced; }
    public void setSynced(boolean synced) { this.synced = synced; }

    /** The computer the address resolves to, when known. */
    public void setServerInfo(@Nullable ServerInfo serverInfo) { this.serverInfo = serverInfo; }

    @Nullable
    public ServerInfo getServerInfo() { return serverInfo; }

    /** The resolved computer, or one made from the stored address and name. */
    public ServerInfo toServerInfo() {
        return serverInfo != null ? serverInfo : new ServerInfo().setSiteName(address).setName(name);
    }

    public RecentServer toRecentServer() {
        return new RecentServer(address, type, kind, encoded, name, lastConnectTime, serverInfo);
    }

    /** Whether the computer is the one this record connected to (by uuid or address). */
    public boolean matches(@Nullable ServerInfo info) {
        return info != null && address != null
                && (address.equals(info.getSiteName()) || address.equals(info.getAddress()));
    }
}
