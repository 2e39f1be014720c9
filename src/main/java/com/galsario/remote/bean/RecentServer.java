package com.galsario.remote.bean;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.utils.ObjectUtils;

import java.io.Serializable;

/**
 * One row of the Recent tab: a recent connection (or SOS code) and, once matched with the cloud
 * list, the current state of its computer.
 */
public class RecentServer implements Serializable {
    private final String name;
    private String host;
    private final String encodedAddress;
    private final boolean encoded;
    /** Session type of the connection (0 desktop, 8 SSH, 10 command...). */
    private final int type;
    /** The computer's server (OS) type. */
    public int kind;
    private String uuid;
    private final String sosCode;
    private final long lastConnectTime;
    private final boolean secure;
    private final boolean group;
    private String deviceName;
    private String logonUser;
    private String domain;
    private boolean connected;
    private boolean checked;
    @Nullable
    private transient ServerInfo serverInfo;

    public RecentServer(String name, String address, boolean encoded, int type, int kind, String uuid,
                        String sosCode, long lastConnectTime, boolean secure, boolean group, boolean connected) {
        this.name = name;
        this.encoded = encoded;
        this.encodedAddress = encoded ? address : null;
        this.host = encoded ? null : address;
        this.type = type;
        this.kind = kind;
        this.uuid = uuid;
        this.sosCode = sosCode;
        this.lastConnectTime = lastConnectTime;
        this.secure = secure;
        this.group = group;
        this.connected = connected;
    }

    /**
     * Takes the current name details of the matching cloud computer. Only an enabled computer
     * keeps the row; false tells the caller to drop it.
     */
    public boolean update(@Nullable ServerInfo info) {
        if (info == null) {
            return false;
        }
        serverInfo = info;
        kind = info.getServerType();
        if (info.getUuid() != null) {
            uuid = info.getUuid();
        }
        deviceName = info.getHostName();
        logonUser = info.getUserName();
        domain = info.getDomain();
        return info.isEnabled();
    }

    public static ServerBean toServerBean(@NonNull RecentServer recent) {
        ServerBean bean = new ServerBean()
                .setMacUid(recent.uuid)
                .setServerName(recent.name)
                .setMacServerType(recent.kind)
                .setMacIP(recent.host);
        if (recent.hasSosCode()) {
            bean.setSessionCode(recent.sosCode);
        }
        return bean;
    }

    public String getName() {
        return name;
    }

    public String getHost() {
        return host;
    }

    public void setAddress(String address) {
        this.host = address;
    }

    public String getEncodedAddress() {
        return encodedAddress;
    }

    public boolean isEncoded() {
        return encoded;
    }

    public int getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getSosCode() {
        return sosCode;
    }

    public boolean hasSosCode() {
        return sosCode != null && !sosCode.isEmpty();
    }

    public boolean isSos() {
        return hasSosCode();
    }

    public long getLastConnectTime() {
        return lastConnectTime;
    }

    public boolean isSecure() {
        return secure;
    }

    public boolean isGroup() {
        return group;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public boolean hasLogonUser() {
        return logonUser != null && !logonUser.isEmpty();
    }

    /** "domain\\user" when the domain is shown and known, else the user. */
    public String getLogonUser(boolean showDomain) {
        if (!hasLogonUser()) {
            return "";
        }
        return showDomain && domain != null && !domain.isEmpty() ? domain + "\\" + logonUser : logonUser;
    }

    @Nullable
    public ServerInfo getServerInfo() {
        return serverInfo;
    }

    /** The same connection: same computer (or SOS code), address and session type. */
    public boolean isSameItem(@NonNull RecentServer other) {
        return type == other.type && ObjectUtils.isEqual(uuid, other.uuid) && ObjectUtils.isEqual(sosCode, other.sosCode)
                && ObjectUtils.isEqual(host != null ? host : encodedAddress, other.host != null ? other.host : other.encodedAddress);
    }

    /** Nothing the row shows has changed. */
    public boolean isSameContent(@NonNull RecentServer other) {
        return isSameItem(other) && ObjectUtils.isEqual(name, other.name) && lastConnectTime == other.lastConnectTime
                && connected == other.connected && checked == other.checked && kind == other.kind
                && ObjectUtils.isEqual(deviceName, other.deviceName) && ObjectUtils.isEqual(logonUser, other.logonUser)
                && ObjectUtils.isEqual(domain, other.domain);
    }

    @NonNull
    @Override
    public String toString() {
        return "RecentServer{" + name + ", type=" + type + ", uuid=" + uuid + ", connected=" + connected + "}";
    }
}
