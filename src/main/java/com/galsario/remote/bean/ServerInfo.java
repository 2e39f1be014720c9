/*
 * Holds what the app knows about one remote computer: its names, addresses and ports, login
 * details, category, connection type, permissions, feature set and live session state. Most
 * setters return this, so calls can be chained. Derived checks such as canRemoteControl and
 * canFileTransfer combine the feature set, read through hasFeature and hasFeatures, with the
 * permission bits read through hasPermission. getEffectiveServerType and isRelayConnection turn
 * connection and category codes into decisions. equals, hashCode and describe all read the mutable
 * fields, so their results change whenever a setter runs.
 */
package com.galsario.remote.bean;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.fulong.FeatureSet;
import com.galsario.remote.BitFlags;
import com.galsario.remote.utils.CategoryUtils;
import com.galsario.remote.utils.NetworkUtils;
import com.galsario.remote.utils.ObjectUtils;
import com.galsario.remote.utils.SelectionHelper;
import com.galsario.remote.utils.StringUtils;

import validator.IpAddressValidator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerInfo implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
    private static final Logger LOG = LoggerFactory.getLogger("ST-Main");
    /**
     * Starting value of port, so a ServerInfo whose setPort is never called reports 6783.
     */
    private static final int DEFAULT_PORT = 6783;

    public static final String SEPARATOR = ",";
    /**
     * Static, so a single list is shared by every instance; it starts with the one entry ".".
     */
    public static final List<String> ROOT_PATHS =
            new ArrayList<>(Arrays.asList("."));

    private String name;
    private String hostName;
    private String uuid;
    private String note;
    private String address;
    private int port = DEFAULT_PORT;
    /**
     * Stays -1 until setStreamId is called.
     */
    private int streamId = -1;

    /**
     * Raw MAC bytes; setMacAddressText fills this from text and getMacText formats it back.
     */
    private byte[] macAddress;
    /**
     * setIpAddress is the only writer, so this is either null or a string that passed
     * IpAddressValidator.
     */
    private String ipAddress;
    private boolean enabled;
    private String userName;
    private Integer loginMode;
    private boolean encrypted;
    private String domain;
    private FeatureSet features;

    private int category;
    private int type;
    private int mode;
    private int connectionType;
    private String categoryName;
    /**
     * Null means unset. hasPermission treats null as granting nothing, while hasDefaultPermission
     * treats null as having the default.
     */
    private Integer permissions;
    private String siteName;
    public String version;
    private Integer timeout;
    private Integer[] ports;
    private String token;
    /**
     * Raw list that stays null until the first addExtraAddress call.
     */
    private List extraAddresses;

    /**
     * Stays 0xFFFF until setServerType is called. getEffectiveServerType returns it only when
     * connectionType is not 4, 5 or 7.
     */
    public int serverType = 0xFFFF;
    private boolean online = false;
    /**
     * Separate from online. getSessionState reads this flag through getServerStatus, and
     * setServerStatus writes it.
     */
    public boolean serverStatus;
    private int priority;
    private String[] tags;
    private String sessionId;
    /**
     * getSessionState uses this count to tell state 1 (count above zero) from state 2.
     */
    private int connectCount;

    public ServerInfo setName(String name) {
        this.name = name;
        return this;
    }

    public String getName() {
        return name;
    }

    public ServerInfo setHostName(String hostName) {
        this.hostName = hostName;
        return this;
    }

    public ServerInfo setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public String getUuid() {
        return uuid;
    }

    /** Type 2 is an SOS (attended) connection: someone is at the remote computer. */
    public boolean isAttended() {
        return type == 2;
    }

    /** Type 8 is an SSH connection. */
    public boolean isSsh() {
        // Reads the same type field as isAttended, so at most one of the two can be true.
        return type == 8;
    }

    public boolean isWindows() {
        // Same test as isPrimaryServer, so the two always agree.
        return SelectionHelper.isPrimaryType(getServerType());
    }

    public String getHostName() {
        return hostName;
    }

    public boolean isPrimaryServer() {
        return SelectionHelper.isPrimaryType(this.getServerType());
    }

    public boolean isSecondaryServer() {
        return SelectionHelper.isSecondaryType(this.getServerType());
    }

    public boolean isTerminalServer() {
        return SelectionHelper.isTerminalType(this.getServerType());
    }

    public boolean isGatewayServer() {
        return SelectionHelper.isGatewayType(this.getServerType());
    }

    /**
     * connectionType holds one value, so at most one of the three checks can match. For example,
     * connectionType 5 returns 14, while connectionType 3 falls through to serverType.
     */
    public int getEffectiveServerType() {
        if (isProxyConnection())
            return 11;
        if (isSpecialType())
            return 15;
        if (isDirectType())
            return 14;
        return serverType;
    }

    public ServerInfo setOnline(boolean online) {
        this.online = online;
        return this;
    }

    public boolean isOnline() {
        return this.online;
    }

    // -1 without a session id, 0 when the server status is off, else 1 with live connections and 2 without
    public int getSessionState() {
        if (hasSessionId()) {
            if (!getServerStatus()) {
                return 0;
            }
            // With a session id and the status on, a connectCount of 3 gives 1, and a count of 0
            // or below gives 2.
            return (connectCount > 0)?
                        1:
                        2;

        }
        return -1;
    }

    /**
     * Only codes 1 and 2 have names. describe passes getType() here, so a type of 8 prints as
     * UNKNOWN.
     */
    @SuppressLint("SwitchIntDef")
    public static String typeName(int type) {
        switch (type) {
            case 1:
                return "DIRECT";
            case 2:
                return "RELAY";
        }
        return "UNKNOWN";
    }

    public boolean isRelayConnection() {
        // True for connection type 3, or for any category that CategoryUtils marks special or
        // blocked, whatever the connection type. For example, connectionType 5 with a blocked
        // category still counts as relay.
        return ((3 == getConnectionType())
                || (isSpecialCategory())
                || (isBlockedCategory()));
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public ServerInfo setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    /**
     * Returns the live list, which is null until the first addExtraAddress call. A caller that
     * changes it also changes this object's equals and hashCode.
     */
    public List getExtraAddresses() {
        return extraAddresses;
    }

    public void addExtraAddress(String address) {
        // The list is created only on the first add. Duplicates are appended as they come.
        if (this.extraAddresses == null) {
            this.extraAddresses = new ArrayList<>();
        }

        this.extraAddresses.add(address);
    }

    public ServerInfo setAddress(String address) {
        this.address = address;
        return this;
    }

    public String getAddress() {
        return address;
    }

    public ServerInfo setIpAddress(String ipAddress) throws IllegalArgumentException {
        // Empty input clears the stored address instead of failing.
        if (StringUtils.isEmpty(ipAddress)) {
            this.ipAddress = null;
        } else {
            if (!IpAddressValidator.isValid(ipAddress)) {
                // Thrown before the assignment, so the previous address stays in place when
                // validation fails.
                throw new IllegalArgumentException("Illegal format IP format");
            }
            this.ipAddress = ipAddress;
        }
        return this;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public ServerInfo setConnectionType(int connectionType) {
        this.connectionType = connectionType;
        return this;
    }

    public int getConnectionType() {
        return this.connectionType;
    }

    public ServerInfo setMacAddress(byte[] macAddress) {
        // Keeps the caller's array, not a copy, so later writes to that array show through
        // getMacAddress and equals.
        this.macAddress = macAddress;
        return this;
    }

    public byte[] getMacAddress() {
        return macAddress;
    }

    public ServerInfo setMacAddressText(String macAddressText) {
        // Any parse failure is logged and swallowed. setMacAddress runs only after a successful
        // parse, so on failure the old MAC bytes are kept and the caller gets this back with no
        // sign of the error.
        try {
            this.setMacAddress(NetworkUtils.parseMacAddress(macAddressText));
        } catch (Exception e) {
            LOG.warn("setMacHWAddr exception:\n", e);
        }
        return this;
    }

    public String getMacText() {
        return NetworkUtils.formatMacAddress(this.getMacAddress());
    }

    public ServerInfo setVersion(String version) {
        this.version = version;
        return this;
    }

    public String getVersion() {
        return version;
    }

    public ServerInfo setNote(String note) {
        this.note = note;
        return this;
    }

    public String getNote() {
        return note;
    }

    public ServerInfo setStreamId(int streamId) {
        this.streamId = streamId;
        return this;
    }

    public int getStreamId() {
        return streamId;
    }

    public ServerInfo setToken(String token) {
        this.token = token;
        return this;
    }

    public String getToken() {
        return token;
    }

    /** A token connection: the token and the category it was issued for (32, 33, 34, 35, 42). */
    public ServerInfo setToken(String token, int category) {
        // Writing category here also changes getSosCode, isShared, isBlockedCategory and
        // isSpecialCategory, which all read it.
        this.token = token;
        this.category = category;
        return this;
    }

    /** The SOS code: an SOS connection (8) carries it as its category name, an SOS-code link (42) as its token. */
    public String getSosCode() {
        // For example, category 8 returns categoryName and category 42 returns token. Any other
        // category returns null, which makes hasSosCode false.
        return category == 8 ? categoryName : (category == 42 ? token : null);
    }

    public boolean hasSosCode() {
        return !StringUtils.isEmpty(getSosCode());
    }

    public ServerInfo setPort(int port) {
        this.port = port;
        return this;
    }

    public int getPort() {
        return this.port;
    }

    public void setPorts(Integer[] ports) {
        this.ports = ports;
    }

    public Integer[] getPorts() {
        return this.ports;
    }

    public void setLoginMode(Integer loginMode) {
        this.loginMode = loginMode;
    }

    public Integer getLoginMode() {
        return loginMode;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getDomain() {
        return domain;
    }

    public ServerInfo setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public ServerInfo setServerType(int serverType) {
        this.serverType = serverType;
        return this;
    }

    public int getServerType() {
        return serverType;
    }

    public String getUserName() {
        // Never null, since an unset name reads as an empty string. getPathName relies on this
        // when it appends or returns the user name.
        return userName == null ? "" : userName;
    }

    public String getPathName(boolean includeDomain) {
        // A disabled server shows no path at all, whatever domain and user are set.
        if (!isEnabled()) {
            return "";
        }
        if (StringUtils.isEmpty(domain) && StringUtils.isEmpty(userName)) {
            return "";
        } else if (!StringUtils.isEmpty(domain) && !StringUtils.isEmpty(userName) && includeDomain) {
            return new StringBuilder(domain).append("\\").append(getUserName()).toString();
        } else if (StringUtils.isEmpty(getUserName())) {
            return includeDomain ? domain : "";
        } else {
            return getUserName();
        }
    }

    public void setTags(String tags) {
        // Empty input leaves any earlier tags in place rather than clearing them.
        if (StringUtils.isEmpty(tags)) return;
        // String.split drops trailing empty pieces, so "a,b," gives two tags, while "a,,b" keeps
        // an empty middle tag.
        this.tags = tags.split(SEPARATOR);
    }

    public String[] getTags() {
        return this.tags;
    }

    public ServerInfo setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
        return this;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    // permissions
    public ServerInfo setPermissions(Integer permissions) {
        this.permissions = permissions;
        return this;
    }

    public boolean hasPermission(int permission) {
        // With no permissions set, no permission is granted. hasDefaultPermission answers the
        // opposite way in this case.
        if (this.permissions == null) {
            return false;
        }
        return new BitFlags(this.permissions).isSet(permission);
    }

    public boolean hasDefaultPermission() {
        // Unset permissions count as having the default. Once permissions are set, the answer
        // comes from hasPermission(0).
        if (this.permissions == null) {
            return true;
        }
        return hasPermission(0);
    }

    public Integer getPermissions() {
        return permissions;
    }

    // feature sets
    public ServerInfo setFeatures(FeatureSet featureSet) {
        this.features = featureSet;
        return this;
    }

    public FeatureSet getFeatures() {
        return features;
    }

    public boolean hasFeature(int feature) {
        // A server without a feature set has no features, so every feature check on it is false.
        if (features == null) {
            return false;
        }
        return features.contains(feature);
    }

    /**
     * If featureSet is given, feature must be in both this server's features and featureSet. If
     * featureSet is null, only this server's features count. If this server has no features, the
     * result is false even when featureSet contains feature.
     */
    public boolean hasFeatures(int feature, FeatureSet featureSet) {
        if (features == null) {
            return false;
        }
        if (featureSet != null) {
            return features.contains(feature) && featureSet.contains(feature);
        }
        return features.contains(feature);
    }

    public ServerInfo setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public int getMode() {
        return mode;
    }

    public ServerInfo setCategory(String categoryName, int category) {
        this.categoryName = categoryName;
        this.category = category;
        return this;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getCategory() {
        return category;
    }

    public boolean isShared() {
        // Needs both a non-empty category name and a category that CategoryUtils marks shared. A
        // shared category with no name is not counted as shared.
        if (StringUtils.isEmpty(getCategoryName())) {
            return false;
        }
        return CategoryUtils.isShared(category);
    }

    public boolean isBlockedCategory() {
        return CategoryUtils.isBlocked(category);
    }

    public boolean isSpecialCategory() {
        return CategoryUtils.isSpecial(category);
    }

    public ServerInfo setType(int type) {
        this.type = type;
        return this;
    }

    public int getType() {
        return type;
    }

    public ServerInfo setSiteName(String siteName) {
        this.siteName = siteName;
        return this;
    }

    public String getSiteName() {
        return siteName;
    }

    public boolean isProxyConnection() {
        // Connection type 4. Together with 5 and 7 below, these select the fixed codes returned by
        // getEffectiveServerType.
        return (getConnectionType() == 4 ? true : false);
    }

    public boolean isDirectType() {
        return (getConnectionType() == 5 ? true : false);
    }

    public boolean isSpecialType() {
        return (getConnectionType() == 7 ? true : false);
    }

    public ServerInfo setTimeout(Integer timeout) {
        this.timeout = timeout;
        return this;
    }

    public Integer getTimeout() {
        return timeout;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }

        // instanceof rather than getClass, so an instance of a subclass can compare equal to a
        // plain ServerInfo.
        if (!(obj instanceof ServerInfo))
            return false;

        ServerInfo s = (ServerInfo)obj;

        // Compares live state such as online, serverStatus and connectCount as well as identity
        // fields. Two entries for the same computer therefore stop being equal once their status
        // differs.
        return  ObjectUtils.isEqual(name, s.name)
                && ObjectUtils.isEqual(hostName, s.hostName)
                && ObjectUtils.isEqual(note, s.note)
                && ObjectUtils.isEqual(address, s.address)
                && ObjectUtils.isEqual(ipAddress, s.ipAddress)
                && ObjectUtils.isEqualArray(macAddress, s.macAddress)
                && ObjectUtils.isEqual(streamId, s.streamId)
                && ObjectUtils.isEqual(port, s.port)
                && ObjectUtils.isEqual(online, s.online)
                && ObjectUtils.isEqual(categoryName, s.categoryName)
                && ObjectUtils.isEqual(category, s.category)
                && ObjectUtils.isEqual(type, s.type)
                && ObjectUtils.isEqual(mode, s.mode)
                && ObjectUtils.isEqual(siteName, s.siteName)
                && ObjectUtils.isEqual(serverType, s.serverType)
                && ObjectUtils.isEqual(version, s.version)
                && ObjectUtils.isEqual(features, s.features)
                && ObjectUtils.isEqual(permissions, s.permissions)
                && ObjectUtils.isEqual(encrypted, s.encrypted)
                && ObjectUtils.isEqual(domain, s.domain)
                && enabled == s.enabled
                && ObjectUtils.isEqual(userName, s.userName)
                && ObjectUtils.isEqual(loginMode, s.loginMode)
                && ObjectUtils.isEqual(ports, s.ports)
                && connectionType == s.connectionType
                && ObjectUtils.isEqual(token, s.token)
                && serverStatus == s.serverStatus
                && ObjectUtils.isEqual(tags, s.tags)
                && ObjectUtils.isEqual(sessionId, s.sessionId)
                && priority == s.priority
                && connectCount == s.connectCount
                && ObjectUtils.isEqual(timeout, s.timeout)
                && ObjectUtils.isEqual(extraAddresses, s.extraAddresses);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal objects get equal hashes; a field
        // added to one must be added to the other. Setters change these fields, so an instance
        // changed while stored in a hash-based collection can no longer be found there.
        return ObjectUtils.hash(
              name
            , hostName
            , note
            , address
            , ipAddress
            , macAddress
            , streamId
            , port
            , online
            , categoryName
            , category
            , type
            , mode
            , siteName
            , serverType
            , version
            , features
            , permissions
            , encrypted
            , domain
            , enabled
            , userName
            , loginMode
            , ports
            , connectionType
            , token
            , serverStatus
            , tags
            , sessionId
            , priority
            , connectCount
            , timeout
            , extraAddresses
        );
    }

    public String describe() {
        // The leading hex value is hashCode(), so it changes whenever a hashed field changes and
        // does not identify the object over time.
        return new StringBuffer()
                       .append("<")
                       .append(Integer.toHexString(hashCode()))
                       .append(" name:[" + name + "]")
                       .append(" hostName:[" + hostName + "]")
                       .append(" version:[" + version + "]")
                       .append(" addr:" + address)
                       .append(" IP:" + ipAddress)
                       .append(" Port:" + port)
                       .append(" serverType:" + serverType)
                       .append(" type:" + ServerInfo.typeName(getType()))
                       .append(" online:" + Boolean.toString(online))
                       .append(" serverStatus:" + getServerStatus())
                       .append(" shared:" + Boolean.toString(isShared()))
                       .append(" category:" + category)
                       .append(">")
                       .toString();
    }

    public int getPriority() {
        return this.priority;
    }

    public boolean getServerStatus() {
        return this.serverStatus;
    }

    @Override
    public String toString() {
        // Returns Object's default class-and-hash text; describe gives the readable form.
        return super.toString();
    }

    @NonNull
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so the clone shares macAddress, ports, tags,
        // features and the extra address list with the original.
        return super.clone();
    }

    public int getConnectCount() {
        return this.connectCount;
    }

    public boolean hasSessionId() {
        return !StringUtils.isEmpty(sessionId);
    }

    public String getSessionId() {
        return this.sessionId;
    }

    synchronized public ServerInfo setServerStatus(boolean serverStatus) {
        this.serverStatus = serverStatus;
        return this;
    }

    public boolean canRemoteControl() {
        // Needs feature 24 in this server's own features and permission 2. A null feature set or
        // null permissions makes the result false.
        return this.hasFeature(24)
                    && this.hasPermission(2);
    }

    public boolean canFileTransfer() {
        // Either path allows transfer. Feature 182 with permission 16 works whatever the category.
        // Feature 23 with permission 1 works only when the category is not blocked, so features
        // {23} with permission 1 and a blocked category give false.
        return (this.hasFeature(182)
                      && this.hasPermission(16))
            || (this.hasFeature(23)
                      && this.hasPermission(1)
                      && !this.isBlockedCategory());
    }

    public boolean canAudio() {
        return this.hasFeature(28)
                    && this.hasPermission(3);
    }


    public boolean canKeyboard(FeatureSet features) {
        // The caller's feature set narrows the check. Passing null tests only this server's
        // features, as hasFeatures does.
        return this.hasFeatures(182, features)
            && this.hasPermission(16);
    }

    public boolean canStream(FeatureSet features) {
        // Same pattern with feature 151 and permission 3, the permission that canAudio also uses.
        return hasFeatures(151, features)
            && hasPermission(3);
    }

    public boolean isVncCapable() {
        // serverType 5 qualifies on its own; otherwise feature 12 is needed.
        return ((serverType == 5)
            || hasFeature(12));
    }

    public ServerInfo setConnectCount(int count) {
        this.connectCount = count;
        return this;
    }

    public ServerInfo setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public ServerInfo setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }
}
