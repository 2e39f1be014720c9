package com.galsario.remote.bean;

import androidx.annotation.Nullable;

import com.galsario.remote.utils.ObjectUtils;

import java.io.Serializable;

/**
 * A row of the Recent tab: a recent connection, brought up to date with the live computer when
 * the account lists it.
 */
public class RecentServer implements Serializable {
    /** Kinds of SOS connections (categories 8 and 42): the address is the SOS code. */
    private static final int KIND_SOS = 8, KIND_SOS_TOKEN = 42;

    private String address;
    private final String encodedAddress;
    private final int type;
    public final int kind;
    private final boolean encoded;
    private String name;
    private final long lastConnectTime;
    private ServerInfo serverInfo;
    private boolean checked;

    public RecentServer(String address, int type, int kind, boolean encoded, String name, long lastConnectTime, @Nullable ServerInfo serverInfo) {
        this.address = address;
        this.encodedAddress = encoded ? address : null;
        this.type = type;
        this.kind = kind;
        this.encoded = encoded;
        this.name = name;
        this.lastConnectTime = lastConnectTime;
        this.serverInfo = serverInfo;
    }

    public int getType() { return type; }
    public String getHost() { return address; }
    public String getUuid() { return uuid != null ? uuid : (serverInfo != null ? serverInfo.getUuid() : address); }
    public boolean isEncoded() { return encoded; }
    public String getEncodedAddress() { return encodedAddress; }
    public void setAddress(String address) { this.address = address; }
    public String getName() { return name != null ? name : (serverInfo != null ? serverInfo.getName() : address); }
    public long getLastConnectTime() { return lastConnectTime; }
    @Nullable
    public ServerInfo getServerInfo() { return serverInfo; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }

    public boolean isSos() { return kind == KIND_SOS || kind == KIND_SOS_TOKEN; }

    /** The SOS code an SOS connection was made with. */
    public String getSosCode() { return isSos() ? address : null; }

    /** Live sessions run on the computer. */
    public boolean isConnected() { return serverInfo != null && serverInfo.hasSessionId(); }

    /** More than one live session: the row stands for the group of them. */
    public boolean isGroup() { return serverInfo != null && serverInfo.getConnectCount() > 1; }

    /** Connections through an encrypted (token) address. */
    public boolean isSecure() { return encoded; }

    public String getDeviceName() { return serverInfo != null ? serverInfo.getHostName() : null; }

    public boolean hasLogonUser() { return serverInfo != null && serverInfo.getUserName() != null; }

    public String getLogonUser(boolean withDomain) { return serverInfo != null ? serverInfo.getPathName(withDomain) : null; }

    /** Takes the live computer's state; false when it is offline, so the row is not kept. */
    public boolean update(ServerInfo info) {
        this.serverInfo = info;
        if (info.getName() != null) name = info.getName();
        return info.isOnline();
    }

    /** A uuid set on the row (e.g. from its SOS code) wins over the computer's own. */
    private String uuid;

    public void setUuid(String uuid) { this.uuid = uuid; }

    public boolean hasSosCode() { return getSosCode() != null && !getSosCode().isEmpty(); }

    /** The same connection: same address, kind and session type. */
    public boolean isSameItem(RecentServer other) {
        return type == other.type && kind == other.kind && ObjectUtils.isEqual(address, other.address);
    }

    /** Nothing the row shows has changed. */
    public boolean isSameContent(RecentServer other) {
        return isSameItem(other) && ObjectUtils.isEqual(getName(), other.getName()) && lastConnectTime == other.lastConnectTime
                && checked == other.checked && isConnected() == other.isConnected()
                && ObjectUtils.isEqual(getDeviceName(), other.getDeviceName());
    }

    /** The connect form of the row's computer. */
    public static ServerBean toServerBean(RecentServer recent) {
        ServerBean bean = recent.serverInfo != null ? ServerBeanConverter.toServerBean(recent.serverInfo) : new ServerBean();
        bean.setMacUid(recent.getUuid());
        if (recent.getName() != null) {
            bean.setServerName(recent.getName());
        }
        if (recent.hasSosCode()) {
            bean.setSessionCode(recent.getSosCode());
        }
        return bean;
    }
}
