/*
 * Holds what the app knows about one remote computer: identity, LAN address and port, relay and
 * QUIC endpoints, OS credentials, session data and capability bits. Most setters return the same
 * bean, so values are filled in through chained calls. Query methods turn this state into
 * decisions. Feature tests combine the FeatureSet with bits of typeCode, flags and the category.
 * connectionType and macServerType drive the denied, relay and RDP checks. describe builds a log
 * line with the relay key masked, reset clears the address and endpoint fields so the bean can be
 * reused, and clone makes a shallow copy.
 */
package com.galsario.remote.bean;

import android.annotation.SuppressLint;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.galsario.fulong.FeatureSet;
import com.galsario.remote.BitFlags;
import com.galsario.remote.utils.CategoryUtils;
import com.galsario.remote.utils.HexUtils;
import com.galsario.remote.utils.NetworkUtils;
import com.galsario.remote.utils.ObjectUtils;
import com.galsario.remote.utils.SelectionHelper;
import com.galsario.remote.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import validator.IpAddressValidator;

public class ServerBean implements Serializable, Cloneable {
    /**
     * Static, so it is not part of the serialized state; setMacIP and setMacHWAddr(String) use it
     * to log input they reject.
     */
    private static final    Logger              log          = LoggerFactory.getLogger("ST-Main");
    /**
     * Port a new bean starts with, and the value reset puts back.
     */
    private static final    int                 defaultPort  = 6783;

    private String kind;
    public String sessionCode;
    private String serverName;
    private String typeName;
    private Integer typeCode;
    private String relayHost;
    private Integer relayPort;
    @Keep
    private String relayWssUri;
    @Keep
    private ProxyInfo relayProxy;
    private String serverUri;
    private byte[] sessionData;
    private String rdpAddress;
    /**
     * Raw bit field read by hasFlagBit8 and hasFlagBit16; it is separate from the typeCode bits
     * that hasFeatureFlag tests.
     */
    private long flags;
    /**
     * May stay null, in which case hasFeature, hasFeatureWith and everything built on them answer
     * false.
     */
    private FeatureSet features;
    private String sessionKey;
    private boolean enabled;
    private String gatewayAddr;
    /**
     * Starts at 1. Values this class reacts to are 3 (relay needed), 4 (RDP mode), 5
     * (isConnectionType5) and 7 (denied).
     */
    private int connectionType = 1;

    /**
     * Compared with 8 and 42 by isSos and isAttended and with 9 by isSameDevice, and passed to
     * CategoryUtils for the special, tunnel and RDP-relay tests.
     */
    private int category;
    private String extra;
    private List<String> tags;

    /**
     * Cached copy of isRdpMode, recomputed only by setConnectionType; setCandidateType writes
     * connectionType without touching it.
     */
    @Keep
    private boolean isRdp;

    @Keep
    private  String  macAddr;
    /**
     * Starts at defaultPort (6783) rather than 0, so a bean that never had a port set still
     * carries a usable value.
     */
    @Keep
    private  int     macPort = defaultPort;
    @Keep
    private  String  macIP;
    @Keep
    private  byte[]  macHWAddr;
    /**
     * Starts at -1 rather than 0 until a device type is set.
     */
    @Keep
    private  int     macNetDevType = -1;
    @Keep
    private  String  macUid;
    /**
     * Public, so it can be written without the setter. Starting at 0xffff (65535), it matches
     * neither 5 (legacy client, access level 1) nor 15 (denied) until a real value arrives.
     */
    @Keep
    public int       macServerType = 0xffff;
    @Keep
    private  String  macName;
    @Keep
    private  String  macOsAcct;
    @Keep
    private  String  macOsPwd;
    @Keep
    private  int     macWorkType;
    @Keep
    private  String  macRelayKey;
    @Keep
    private  boolean macOnline = false;
    @Keep
    private byte[]  macProbeKey;
    @Keep
    private byte[]  macAuthKey;
    @Keep
    private String  macOsNewPwd;
    @Keep
    private String  macOsDomain;
    @Keep
    private  int     macForceAuth;
    /**
     * Set either directly as bytes or from hex text through setPasswordHash.
     */
    @Keep
    private  byte[]  macPersonalCode;
    @Keep
    private  String  meshRelayKey;
    @Keep
    private  String  quicAddr;
    @Keep
    private  int     quicPort;
    private String deviceUuid;
    private boolean multiRelaySupported;
    private boolean localSession;
    private String version;
    private int licenseType;
    private String alias;
    private String osName;
    private String osVersion;
    private boolean handshakeDone;
    private String rdsId;
    private int srsState;
    private String aggregatePermission;
    private boolean forceAuthRmm;
    private String spid;
    private String enforcedRelay;
    private String prevSessionToken;
    private int osType;
    private String ownerId;
    private String groupId;
    private String teamId;
    private String ownerName;
    private String groupName;

    public ServerBean setPrevSessionToken(String prevSessionToken) {
        this.prevSessionToken = prevSessionToken;
        return this;
    }
    public ServerBean setOsType(int osType) {
        this.osType = osType;
        return this;
    }
    public ServerBean setOwnerId(String ownerId) {
        this.ownerId = ownerId;
        return this;
    }
    public ServerBean setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }
    public ServerBean setTeamId(String teamId) {
        this.teamId = teamId;
        return this;
    }
    public ServerBean setOwnerName(String ownerName) {
        this.ownerName = ownerName;
        return this;
    }
    public ServerBean setGroupName(String groupName) {
        this.groupName = groupName;
        return this;
    }

    public ServerBean setRdsId(String rdsId) {
        this.rdsId = rdsId;
        return this;
    }
    public ServerBean setSrsState(int srsState) {
        this.srsState = srsState;
        return this;
    }
    public ServerBean setAggregatePermission(String aggregatePermission) {
        this.aggregatePermission = aggregatePermission;
        return this;
    }
    public ServerBean setForceAuthRmm(boolean forceAuthRmm) {
        this.forceAuthRmm = forceAuthRmm;
        return this;
    }
    public ServerBean setSpid(String spid) {
        this.spid = spid;
        return this;
    }
    public ServerBean setEnforcedRelay(String enforcedRelay) {
        this.enforcedRelay = enforcedRelay;
        return this;
    }

    /** The candidate's kind (1 LAN, 2 relay) is its connection type, which the handshake strategies read. */
    public ServerBean setCandidateType(int candidateType) {
        // Writes the same field as setConnectionType but skips the isRdp refresh, so after
        // setCandidateType(4) isRdp still holds its old value.
        this.connectionType = candidateType;
        return this;
    }
    public ServerBean setHandshakeDone(boolean handshakeDone) {
        this.handshakeDone = handshakeDone;
        return this;
    }

    public ServerBean setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
        return this;
    }
    public ServerBean setMultiRelaySupported(boolean multiRelaySupported) {
        this.multiRelaySupported = multiRelaySupported;
        return this;
    }
    public ServerBean setLocalSession(boolean localSession) {
        this.localSession = localSession;
        return this;
    }
    public ServerBean setVersion(String version) {
        this.version = version;
        return this;
    }
    public ServerBean setLicenseType(int licenseType) {
        this.licenseType = licenseType;
        return this;
    }
    public ServerBean setAlias(String alias) {
        this.alias = alias;
        return this;
    }
    public ServerBean setOsName(String osName) {
        this.osName = osName;
        return this;
    }
    public ServerBean setOsVersion(String osVersion) {
        this.osVersion = osVersion;
        return this;
    }

    public ServerBean setQuicPort(int quicPort) {
        this.quicPort = quicPort;
        return this;
    }
    public ServerBean setQuicAddr(String quicAddr) {
        this.quicAddr = quicAddr;
        return this;
    }
    public ServerBean setMeshRelayKey(String meshRelayKey) {
        this.meshRelayKey = meshRelayKey;
        return this;
    }
    public ServerBean setMacPersonalCode(byte[] macPersonalCode) {
        this.macPersonalCode = macPersonalCode;
        return this;
    }
    /** The saved security-code hash as stored (hex text); sets the personal code it encodes. */
    public ServerBean setPasswordHash(String passwordHash) {
        // HexUtils decodes the text into bytes, replacing any personal code set before.
        this.macPersonalCode = HexUtils.hexToBytes(passwordHash);
        return this;
    }
    public ServerBean setMacForceAuth(int macForceAuth) {
        this.macForceAuth = macForceAuth;
        return this;
    }
    public ServerBean setMacOsDomain(String macOsDomain) {
        this.macOsDomain = macOsDomain;
        return this;
    }
    /**
     * Returns void, unlike the other setters, so it cannot sit in the middle of a setter chain.
     */
    public void setMacOsNewPwd(String macOsNewPwd) {
        this.macOsNewPwd = macOsNewPwd;
    }
    public ServerBean setRelayProxy(ProxyInfo relayProxy) {
        this.relayProxy = relayProxy;
        return this;
    }
    public ServerBean setServerUri(String serverUri) {
        this.serverUri = serverUri;
        return this;
    }
    public ServerBean setRelayWssUri(String relayWssUri) {
        this.relayWssUri = relayWssUri;
        return this;
    }
    public ServerBean setRelayHost(String relayHost) {
        this.relayHost = relayHost;
        return this;
    }
    public ServerBean setRelayPort(Integer relayPort) {
        this.relayPort = relayPort;
        return this;
    }
    public ServerBean setSessionData(byte[] sessionData) {
        this.sessionData = sessionData;
        return this;
    }
    public ServerBean setFlags(long flags) {
        this.flags = flags;
        return this;
    }
    public ServerBean setFeatures(FeatureSet features) {
        this.features = features;
        return this;
    }
    public ServerBean setRdpAddress(String rdpAddress) {
        this.rdpAddress = rdpAddress;
        return this;
    }
    public ServerBean setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
        return this;
    }
    public ServerBean setSessionCode(String sessionCode) {
        this.sessionCode = sessionCode;
        return this;
    }
    public ServerBean setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }
    public ServerBean setTypeName(String typeName) {
        this.typeName = typeName;
        return this;
    }
    public ServerBean setKind(String kind) {
        this.kind = kind;
        return this;
    }
    public ServerBean setGatewayAddr(String gatewayAddr) {
        this.gatewayAddr = gatewayAddr;
        return this;
    }
    public ServerBean setTypeCode(Integer typeCode) {
        this.typeCode = typeCode;
        return this;
    }
    public ServerBean setTags(List<String> tags) {
        this.tags = tags;
        return this;
    }
    public ServerBean setConnectionType(int connectionType) {
        this.connectionType = connectionType;

        // keep isRdp in sync with the connection type
        this.isRdp = isRdpMode();
        return this;
    }
    public ServerBean setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }
    public ServerBean setMacUid(String macUid) {
        this.macUid = macUid;
        return this;
    }
    public ServerBean setCategory(int category) {
        this.category = category;
        return this;
    }
    public ServerBean setMacServerType(int macServerType) {
        this.macServerType = macServerType;
        return this;
    }
    public ServerBean setExtra(String extra) {
        this.extra = extra;
        return this;
    }
    public ServerBean setMacProbeKey(byte[] macProbeKey) {
        this.macProbeKey = macProbeKey;
        return this;
    }
    public ServerBean setMacAuthKey(byte[] macAuthKey) {
        this.macAuthKey = macAuthKey;
        return this;
    }

    public ServerBean setMacHWAddr(byte[] macHWAddr) {
        this.macHWAddr = macHWAddr;
        return this;
    }

    public ServerBean setMacName(String macName) {
        this.macName = macName;
        return this;
    }

    public ServerBean setMacOsPwd(String macOsPwd) {
        this.macOsPwd = macOsPwd;
        return this;
    }
    public ServerBean setMacOsAcct(String macOsAcct) {
        this.macOsAcct = macOsAcct;
        return this;
    }
    public ServerBean setMacWorkType(int macWorkType) {
        this.macWorkType = macWorkType;
        return this;
    }
    public ServerBean setMacOnline(boolean macOnline) {
        this.macOnline = macOnline;
        return this;
    }
    public ServerBean setMacRelayKey(String macRelayKey) {
        this.macRelayKey = macRelayKey;
        return this;
    }
    public ServerBean setMacIP(String macIP) throws IllegalArgumentException{
        // Null or empty input clears the stored IP; reset relies on this to null macIP.
        if (StringUtils.isEmpty(macIP)) {
            this.macIP = null;
        } else if(IpAddressValidator.isValid(macIP)) {
            this.macIP = macIP;
        } else {
            // A string the validator rejects is only logged. The previous macIP stays in place and
            // no exception is raised from this branch.
            log.warn("macIP :{} format is error", macIP);
        }
        return this;
    }
    public ServerBean setMacNetDevType(int macNetDevType) {
        this.macNetDevType = macNetDevType;
        return this;
    }

    public ServerBean setMacPort(int macPort) {
        this.macPort = macPort;
        return this;
    }
    public ServerBean setMacAddr(String macAddr) {
        this.macAddr = macAddr;
        return this;
    }

    @Override
    @NonNull
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields one by one, so byte arrays, the tags list, features and
        // relayProxy are shared between the copy and the original.
        return super.clone();
    }

    @Override
    public String toString() {
        // Gives Object's default class-and-hash text; describe is the detailed form for logs.
        return super.toString();
    }

    public String describe() {
        StringBuffer sb = new StringBuffer();
        sb.append("<");
        // The identity hash in hex tells apart separate beans that carry the same address, such as
        // a clone and its original.
        sb.append(Integer.toHexString(this.hashCode()));
        sb.append(" name:[" + this.macName + "]");
        sb.append(" addr:" + this.macAddr);
        sb.append(" IP:" + this.macIP);
        if (this.relayWssUri != null) {
            sb.append(" RelayWss:" + this.relayWssUri);
        }
        sb.append(" Port:" + this.macPort);
        sb.append(" Kind:" + this.kind);
        // Only reports whether a relay key exists ("xxx") or not (empty), so the key itself never
        // reaches the log.
        sb.append(" relayKey:" + (StringUtils.isEmpty(this.macRelayKey)? "":"xxx"));
        sb.append(" serverType:" + this.macServerType);
        // Decodes macWorkType, not connectionType: 1 prints DIRECT, 2 prints RELAY, anything else
        // UNKNOWN.
        sb.append(" type:" + describeConnType(this.getMacWorkType()));
        sb.append(" kind:" + this.kind);
        sb.append(" online:" + Boolean.toString(this.macOnline));
        sb.append(" category:" + this.category);
        sb.append(" OsAcct:" + this.macOsAcct);
        sb.append(" rdpAddress:" + this.rdpAddress);
        sb.append(">");
        return sb.toString();
    }

    public int getMacPort() {
        return this.macPort;
    }
    public String getMacAddr() {
        return this.macAddr;
    }
    public String getMacIP() {
        return this.macIP;
    }

    public byte[] getMacHWAddr() {
        return this.macHWAddr;
    }
    /**
     * Formats the stored hardware address bytes through NetworkUtils.
     */
    public String getMacHWAddrString() { return NetworkUtils.formatMacAddress(this.macHWAddr); }
    public int getMacNetDevType() {
        return this.macNetDevType;
    }
    public String getMacUid() {
        return this.macUid;
    }
    public int getMacServerType() {
        return this.macServerType;
    }

    public ServerBean setMacHWAddr(final String hwAddress) {
        try {
            // If parsing throws, the exception is logged and macHWAddr keeps its previous value;
            // the bean is still returned.
            this.macHWAddr = NetworkUtils.parseMacAddress(hwAddress);
        } catch (Exception e) {
            log.warn("setMacHWAddr exception:\n", e);
        }
        return this;
    }

    public String getMacName() {
        return this.macName;
    }
    public String getMacOsAcct() {
        return this.macOsAcct;
    }
    public String getMacOsPwd() {
        return this.macOsPwd;
    }
    public String getMacOsNewPwd() {
        return this.macOsNewPwd;
    }
    public String getMacOsDomain() {
        return this.macOsDomain;
    }
    public String getMacRelayKey() {
        return this.macRelayKey;
    }

    public int getMacWorkType() {
        return this.macWorkType;
    }

    public int getMacForceAuth() {
        return this.macForceAuth;
    }

    public boolean isMacOnline() {
        return this.macOnline;
    }

    public String getRelayHost() {
        return relayHost;
    }

    public Integer getRelayPort() {
        return relayPort;
    }

    public String getRelayWssUri() {
        return relayWssUri;
    }

    public ProxyInfo getRelayProxy() {
        return relayProxy;
    }

    public String getServerUri() {
        return serverUri;
    }

    public byte[] getSessionData() {
        return sessionData;
    }

    public long getFlags() {
        return flags;
    }
    public FeatureSet getFeatures() {
        return features;
    }

    public String getRdpAddress() {
        return rdpAddress;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getSessionCode() {
        return sessionCode;
    }

    public String getServerName() {
        return serverName;
    }
    public String getTypeName() {
        return this.typeName;
    }
    public String getKind() {
        return this.kind;
    }
    public int getCategory() {
        return this.category;
    }
    /** SOS connections (categories 8 and 42) are attended: someone is at the remote computer. */
    public boolean isAttended() {
        return this.category == 8 || this.category == 42;
    }
    public byte[] getMacPersonalCode() {
        return this.macPersonalCode;
    }

    public String getExtra() {
        return extra;
    }

    public Integer getTypeCode() {
        return typeCode;
    }

    public String getGatewayAddr() {
        return gatewayAddr;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public int getConnectionType() {
        return connectionType;
    }

    public String getMeshRelayKey() {
        return meshRelayKey;
    }

    public int getQuicPort() {
        return quicPort;
    }
    public String getQuicAddr() {
        return quicAddr;
    }
    public String getDeviceUuid() {
        return deviceUuid;
    }
    public boolean isMultiRelaySupported() {
        return multiRelaySupported;
    }
    public boolean isLocalSession() {
        return localSession;
    }
    public String getVersion() {
        return version;
    }
    public int getLicenseType() {
        return licenseType;
    }
    public String getAlias() {
        return alias;
    }
    public String getOsName() {
        return osName;
    }
    public String getOsVersion() {
        return osVersion;
    }
    /**
     * Reads connectionType, the same field getConnectionType returns.
     */
    public int getCandidateType() {
        return connectionType;
    }
    public boolean isHandshakeDone() {
        return handshakeDone;
    }
    public String getRdsId() {
        return rdsId;
    }
    public int getSrsState() {
        return srsState;
    }
    public String getAggregatePermission() {
        return aggregatePermission;
    }
    public boolean isForceAuthRmm() {
        return forceAuthRmm;
    }
    public String getSpid() {
        return spid;
    }
    public String getEnforcedRelay() {
        return enforcedRelay;
    }
    public String getPrevSessionToken() {
        return prevSessionToken;
    }
    public int getOsType() {
        return osType;
    }
    public String getOwnerId() {
        return ownerId;
    }
    public String getGroupId() {
        return groupId;
    }
    public String getTeamId() {
        return teamId;
    }
    public String getOwnerName() {
        return ownerName;
    }
    public String getGroupName() {
        return groupName;
    }
    /** SOS connections: categories 8 and 42, as in RecentServer. */
    public boolean isSos() {
        return category == 8 || category == 42;
    }
    /**
     * Mesh relay takes the same feature id on both ends (53, as the client's own check).
     */
    public boolean isMeshCapable() {
        return hasFeature(53);
    }
    /**
     * True only for connection type 4; setConnectionType copies this result into isRdp.
     */
    public boolean isRdpMode() {
        return 4 == this.connectionType;
    }

    /**
     * True if any one of features 68, 69, 70, 136 or 114 is supported; for example a set holding
     * only 114 is enough.
     */
    public boolean hasQuicFeature() {
        return hasFeature(68)||
                hasFeature(69)||
                hasFeature(70)||
                hasFeature(136)||
                hasFeature(114);
    }

    public boolean hasFeature(int feature) {
        // A null feature set means no feature is supported, so nothing here can throw on a bean
        // without features.
        return features==null?false:features.isSupported(feature);
    }
    /**
     * Requires the feature on this bean's own set and, when another set is given, on that one too.
     * Null own features gives false; a null featureSet falls back to the own set alone. Example:
     * own set has 53 and the other does not, so the result is false.
     */
    public boolean hasFeatureWith(int feature, FeatureSet featureSet) {
        if(features==null) {
            return false;
        }
        if(featureSet!=null) {
            return features.isSupported(feature)&&
                    featureSet.isSupported(feature);
        } else {
            return features.isSupported(feature);
        }
    }

    public boolean hasFeature1() {
        return hasFeature(1);
    }
    /**
     * Checks the given bit of the type code; false when no type code is set.
     */
    public boolean hasFeatureFlag(int featureCode) {
        // A missing typeCode means no bit is set; otherwise the Integer is unboxed and the bit is
        // tested through BitFlags.isSet.
        if (typeCode == null) { return false; }
        int code = typeCode;
        BitFlags bf = new BitFlags(code);
        return bf.isSet(featureCode);
    }

    /**
     * Needs bit 0 of typeCode and also that isDenied is false, so a type-7 connection fails even
     * with the bit set.
     */
    public boolean hasFlagBit0AndNotDenied() {
        return hasFeatureFlag(0) && !isDenied();
    }
    /**
     * Masks one bit of flags: with flags 0x18 both this and hasFlagBit16 are true, with 0x08 only
     * this one is.
     */
    public boolean hasFlagBit8() {
        return (flags & 8L) == 8L;
    }
    public boolean hasFlagBit16() {
        return (flags & 0x10L) == 16L;
    }
    public boolean hasFeature22() { return hasFeature(22); }
    public boolean hasFeature24AndFlag2() {
        return hasFeature(24) &&  hasFeatureFlag(2);
    }
    /**
     * Performs the same test as hasFeature28AndFlag3: feature 28 plus bit 3 of typeCode.
     */
    public boolean hasSecureFeature() {
        return hasFeature(28) &&  hasFeatureFlag(3);
    }
    public boolean hasFeature28AndFlag3() {
        return hasFeature(28) && hasFeatureFlag(3);
    }

    /**
     * Needs three things: feature 23, bit 1 of typeCode, and a category that CategoryUtils does
     * not count as a tunnel.
     */
    public boolean isFeature23Direct() {
        return hasFeature(23) && hasFeatureFlag(1) && !isTunnelCategory();
    }

    /**
     * Same pattern as isFeature23Direct, with feature 182 and typeCode bit 16; a tunnel category
     * rules it out even when both are present.
     */
    public boolean isFeature182Eligible() {
        return hasFeature(182) && hasFeatureFlag(16) && !isTunnelCategory();
    }

    /**
     * File transfer by either route (feature 182 or the direct feature 23).
     */
    public boolean isFileTransferSupported() {
        return isFeature182Eligible() || isFeature23Direct();
    }

    public boolean hasFeature83() { return hasFeature(83); }

    public boolean hasFeature67() { return hasFeature(67); }

    public boolean isSpecialCategory() {
        return CategoryUtils.isSpecial(category);
    }

    public boolean isTunnelCategory() {
        return CategoryUtils.isTunnel(category);
    }

    /**
     * Either condition alone denies: connection type 7, or server type 15 whatever the connection
     * type.
     */
    public boolean isDenied() {
        return 7 == connectionType ||(15 == macServerType);
    }

    /**
     * Connection type 3 forces relay, and so does a special or tunnel category whatever the
     * connection type.
     */
    public boolean isRelayNeeded() {
        return 3 == connectionType || isSpecialCategory() || isTunnelCategory();
    }

    public boolean isConnectionType5() { return 5 == connectionType; }

    public boolean isRdpRelayCapable() {
        // A bean without a server name can never be RDP-relay capable, whatever its category.
        if(StringUtils.isEmpty(getServerName())) return false;
        return CategoryUtils.isRdpRelay(category);
    }

    public boolean hasRelayHost() {
        return !StringUtils.isEmpty(this.relayHost);
    }

    public boolean hasMeshRelayKey() {
        return !StringUtils.isEmpty(this.meshRelayKey);
    }

    /**
     * addr is dereferenced only when isRdpRelayCapable is true, because of the short-circuit; in
     * that case it must be non-null. A mismatch means addr differs from serverUri.
     */
    public boolean isRelayMismatch(String addr) {
        return isRdpRelayCapable() && !addr.equals(getServerUri());
    }
    public boolean isSameAddr(ServerBean other) {
        // These comparisons return false for a null other and defer value equality to ObjectUtils.
        // isSamePort compares the two ports after boxing them.
        return other != null && ObjectUtils.isEqual(other.getMacAddr(), getMacAddr());
    }
    public boolean isSameIp(ServerBean other) {
        return other != null && ObjectUtils.isEqual(other.getMacIP(), getMacIP());
    }
    public boolean isSamePort(ServerBean other) {
        return other != null && ObjectUtils.isEqual(other.getMacPort(), getMacPort());
    }
    public boolean isSameUid(ServerBean other) {
        return other != null && ObjectUtils.isSameId(other.getMacUid(), getMacUid());
    }

    public boolean isSameDevice(ServerBean other) {
        // Parsed as sameUid || (category == 9 && sameName), and only this bean's category is
        // checked. Example: uids differ, this.category is 9 and both names are "pc1", so the
        // result is true.
        return other != null && (ObjectUtils.isSameId(other.getMacUid(), getMacUid()) ||
                (getCategory() == 9) && ObjectUtils.isEqual(other.getServerName(), getServerName()));
    }


    /**
     * Either server type 5 or feature 12 marks a legacy client; the same server type 5 is what
     * gives access level 1.
     */
    public boolean isLegacyClient() {
        return (5 == macServerType || hasFeature(12));
    }
    /**
     * SelectionHelper classifies the raw server type; the start value 0xffff is passed through
     * unchanged.
     */
    public boolean isLegacyServerType() {
        return SelectionHelper.isLegacyType(macServerType);
    }
    public boolean isNewServerType() {
        return SelectionHelper.isNewType(macServerType);
    }

    @SuppressLint("SwitchIntDef")
    public static String describeConnType(int type) {
        switch(type)
        {
            case 1: return  "DIRECT";
            case 2: return  "RELAY";
            default:return "UNKNOWN";
        }
    }

    /**
     * Denied wins first: server type 5 with connection type 7 gives 0. Otherwise server type 5
     * gives 1, and any other value gives 0.
     */
    public int getAccessLevel() {
        return isDenied() ? 0:
                5==macServerType ? 1:0;
    }

    /**
     * Clears the IP, address, kind, secure relay URI, proxy and QUIC endpoint and puts the port
     * back to 6783. Identity, credentials, category and feature data are left as they are.
     */
    public void reset() {
        setMacIP(null);
        setMacAddr(null);
        setMacPort(defaultPort);
        setKind(null);
        setRelayWssUri(null);
        setRelayProxy(null);
        setQuicPort(0);
        setQuicAddr(null);
    }

    /**
     * Returns the list given to setTags itself, so callers share it with the bean.
     */
    public List<String> getTags() {
        return tags;
    }
}
