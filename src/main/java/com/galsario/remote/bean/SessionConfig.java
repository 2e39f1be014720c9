/*
 * Carries the options for opening one remote session: display, input, clipboard, encryption, QUIC
 * transport, buffering and session identity. Instances are made only through Builder, whose
 * build() passes the builder to the private constructor. Builder.fromSession seeds a builder from
 * an existing config, so a changed copy can be derived without touching the original. Most fields
 * are final after construction, but the lifecycle flags, retry count, QUIC state, encryption type,
 * guest mode and connect timeout stay writable. A QUIC flag of 2 is locked once built: setQuicFlag
 * and setQuicEnabled log and leave it in place.
 */
package com.galsario.remote.bean;

import androidx.annotation.Nullable;

import com.galsario.remote.utils.ObjectUtils;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configure properties
 */
public class SessionConfig implements Serializable, Cloneable {
    static final long serialVersionUID = 1L;

    /**
     * Used only by the two QUIC setters, to log a refused change.
     */
    final private Logger LOG = LoggerFactory.getLogger("ST-SessionBuilder");

    /**
     * Get current status of quic disabled
     */
    public boolean isQuicDisabled() {
        // Reads quicDisabled only; isQuicEnabled reads quicFlag instead, so the two answers come
        // from separate fields.
        return this.quicDisabled;
    }

    /**
     * Get current retry count
     */
    public int getRetryCount() {
        return this.retryCount;
    }

    /**
     * Set current retry count
     */
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * The builder defaults this to true, so a config starts closed unless setClosedFlag(false) was
     * called.
     */
    private boolean closed;

    /**
     * Set closed status
     */
    final public void setClosed(boolean closed) {
        this.closed = closed;
    }

    /**
     * Get closed status
     */
    final public boolean isClosed() {
        return this.closed;
    }

    /**
     * Pending status getter
     */
    final public boolean isPending() {
        return this.pending;
    }

    private boolean pending;

    /**
     * Set Pending flag
     */
    final public void setPending(boolean pending) {
        this.pending = pending;
    }

    /**
     * Public, so it can be written directly as well as through setInputEnabled. Either path
     * changes equals and hashCode.
     */
    public boolean inputEnabled;

    /**
     * Set input enabled status
     */
    final public void setInputEnabled(boolean inputEnabled) {
        this.inputEnabled = inputEnabled;
    }

    public boolean clipboardEnabled;

    public final int quality;

    public final boolean fullScreen;

    public final int colorDepth;

    public final boolean scaled;

    public final boolean lowLatency;

    public final boolean multiMonitor;

    public final int maxWidth;

    public final int maxHeight;

    public final String hostAddress;

    public final boolean videoEnabled;

    public final String clientVersion;

    public final boolean recording;

    public boolean guestMode;

    public final boolean reverse;

    public final boolean clipboardSync;

    private int retryCount;

    public final int bandwidth;

    public final boolean encrypted;

    public final boolean compressed;

    public final String proxyHost;

    public final boolean touchMode;

    public final boolean lockOnExit;

    /**
     * Independent of quicFlag. Neither QUIC setter nor isQuicEnabled looks at it, so the two can
     * disagree.
     */
    private boolean quicDisabled;

    public final int displayIndex;

    /** The session type to open (0 desktop, 2 chat, 3/11 file transfer, 4 command, 8 SSH, 10 command v2). */
    public final int sessionType;

    /** Tells sessions of one type on one computer apart. */
    public final String sessionTag;

    /** Reuse an already running session (and its screen) for the same computer. */
    public final boolean reuseSession;

    /** Reuse the task of an already open session screen. */
    public final boolean reuseTask;

    // quic flag: 0 disabled, 1 enabled, 2 not supported
    private int quicFlag;

    private final boolean isQuicNotSupported() {
        // Value 2 is the locked state that setQuicFlag and setQuicEnabled protect.
        return (2 == quicFlag)? true: false;
    }

    final public boolean isQuicEnabled() {
        return (1 == quicFlag)? true: false;
    }

    public final boolean autoReconnect;

    public final String sessionName;

    /**
     * Starts as Resolution.DEFAULT_ENCRYPTION_TYPE unless the builder was given another value. It
     * stays writable after construction.
     */
    public Resolution.ServerBeanKeyHelper encryptionType;

    /**
     * Null unless the builder's setConnectionId was called.
     */
    public final Integer connectionId;
    public final int bufferSize;
    public final int bufferCount;
    public final boolean hardwareAccel;
    /** A reconnect's sub-session (1..3 pick a local server), its connect mode and that server. */
    public final int subSessionId;
    public final int connectMode;
    public final String localServer;

    /**
     * Has no builder field and is not copied by fromSession, so every new config starts with null
     * here until setConnectTimeout is called.
     */
    public Integer connectTimeout;

    /**
     * Mutable staging area for the options, with chainable setters. build() can be called more
     * than once, and each call gives an independent config from the current state.
     */
    public static class Builder {
        private boolean pending;
        private boolean closed;
        private int quality;
        private boolean inputEnabled;
        private boolean clipboardEnabled;
        private int colorDepth;
        private boolean scaled;
        private boolean lowLatency;
        private boolean multiMonitor;
        private int maxWidth;
        private int maxHeight;
        private String hostAddress;
        public boolean videoEnabled;
        private boolean fullScreen;
        private String clientVersion;
        private boolean recording;
        private boolean guestMode;
        private boolean reverse;
        private boolean clipboardSync;
        private int retryCount;
        private int bandwidth;
        private boolean encrypted;
        private boolean compressed;
        private String proxyHost;
        private boolean touchMode;
        private boolean lockOnExit;
        private boolean quicDisabled;
        private int displayIndex;
        private int sessionType;
        private String sessionTag;
        private boolean reuseSession;
        private boolean reuseTask;
        private int quicFlag;
        private boolean autoReconnect;

        private String sessionName;
        private Resolution.ServerBeanKeyHelper encryptionType;

        private Integer connectionId;
        private int bufferSize;
        private int bufferCount;
        private boolean hardwareAccel;
        private int subSessionId;
        private int connectMode;
        private String localServer;

        public Builder() {
            // Explicit defaults are zero retries, bandwidth, colour depth and quality, QUIC flag
            // 0, closed true, video off and the default encryption type. Every other field keeps
            // Java's zero, false or null.
            this.retryCount = 0;
            this.bandwidth = 0;
            this.quicFlag = 0;
            this.encryptionType = Resolution.DEFAULT_ENCRYPTION_TYPE;
            this.colorDepth = 0;
            this.closed = true;
            this.quality = 0;
            this.scaled = false;
            this.videoEnabled = false;
        }

        /**
         * Copies orig's values into this builder. A null orig leaves the constructor defaults
         * untouched. The method is private, so fromSession is the only way to reach it.
         */
        private Builder copyFrom(@Nullable SessionConfig orig) {
            if (orig != null) {
                this.pending = orig.pending;
                this.closed = orig.closed;
                this.quality = orig.quality;
                this.inputEnabled = orig.inputEnabled;
                this.clipboardEnabled = orig.clipboardEnabled;
                this.colorDepth = orig.colorDepth;
                this.scaled = orig.scaled;
                this.lowLatency = orig.lowLatency;
                this.multiMonitor = orig.multiMonitor;
                this.maxWidth = orig.maxWidth;
                this.maxHeight = orig.maxHeight;
                this.hostAddress = orig.hostAddress;
                this.videoEnabled = !orig.videoEnabled;
                this.fullScreen = orig.fullScreen;
                this.clientVersion = orig.clientVersion;
                this.guestMode = orig.guestMode;
                this.recording = orig.recording;
                this.reverse = orig.reverse;
                this.clipboardSync = orig.clipboardSync;
                this.retryCount = orig.retryCount;
                this.bandwidth = orig.bandwidth;
                this.encrypted = orig.encrypted;
                this.compressed = orig.compressed;
                this.proxyHost = orig.proxyHost;
                this.touchMode = orig.touchMode;
                this.lockOnExit = orig.lockOnExit;
                this.displayIndex = orig.displayIndex;
                this.sessionType = orig.sessionType;
                this.sessionTag = orig.sessionTag;
                this.reuseSession = orig.reuseSession;
                this.reuseTask = orig.reuseTask;
                this.quicFlag = orig.quicFlag;
                this.autoReconnect = orig.autoReconnect;

                this.sessionName = orig.sessionName;
                this.encryptionType = orig.encryptionType;

                this.connectionId = orig.connectionId;
                this.bufferSize = orig.bufferSize;
                this.bufferCount = orig.bufferCount;
                this.hardwareAccel = orig.hardwareAccel;
                this.subSessionId = orig.subSessionId;
                this.connectMode = orig.connectMode;
                this.localServer = orig.localServer;
                this.quicDisabled = orig.quicDisabled;
            }

            return this;
        }

        public static final Builder fromSession(@Nullable SessionConfig config) {
            // fromSession(null) behaves like new Builder(). Otherwise the result can be adjusted
            // and built without changing config itself.
            return new Builder().copyFrom(config);
        }

        public Builder setCompressed(boolean compressed) {
            this.compressed = compressed;
            return this;
        }

        public final SessionConfig build() {
            // Each call creates a new object, and later builder changes do not reach configs
            // already built.
            return new SessionConfig(this);
        }

        public Builder setScaled(boolean scaled) {
            this.scaled = scaled;
            return this;
        }

        public Builder setBufferSizes(int bufferSize, int bufferCount) {
            // Both values are set together and stored as given, with no range check here.
            this.bufferSize = bufferSize;
            this.bufferCount = bufferCount;
            return this;
        }

        public Builder setConnectionId(int connectionId) {
            // Boxes the int, so after this call the built connectionId is never null.
            this.connectionId = connectionId;
            return this;
        }

        public Builder setLowLatencyMode(boolean lowLatencyMode) {
            this.lowLatency = lowLatencyMode;
            return this;
        }

        public Builder setInputEnabledFlag(boolean inputEnabled) {
            this.inputEnabled = inputEnabled;
            return this;
        }

        public Builder setHostAddress(String host) {
            this.hostAddress = host;
            return this;
        }

        public Builder setPendingFlag(boolean pending) {
            this.pending = pending;
            return this;
        }

        public Builder setClientVersion(String version) {
            this.clientVersion = version;
            return this;
        }

        public Builder setClipboardEnabledFlag(boolean clipboardEnabled) {
            this.clipboardEnabled = clipboardEnabled;
            return this;
        }

        public Builder setClosedFlag(boolean closed) {
            this.closed = closed;
            // Needed to build an open config, since the builder's default is closed.
            return this;
        }

        public Builder setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public Builder setQuicDisabledFlag(boolean quicDisabled) {
            this.quicDisabled = quicDisabled;
            return this;
        }

        public Builder setRecording(boolean recording) {
            this.recording = recording;
            return this;
        }

        public Builder setGuestMode(boolean guestMode) {
            this.guestMode = guestMode;
            return this;
        }

        public Builder setTouchMode(boolean touchMode) {
            this.touchMode = touchMode;
            return this;
        }

        public Builder setClipboardSync(boolean clipboardSync) {
            this.clipboardSync = clipboardSync;
            return this;
        }

        public Builder setProxyHost(String host) {
            this.proxyHost = host;
            return this;
        }

        public Builder setRetryCount(int retry) {
            this.retryCount = retry;
            return this;
        }

        public Builder setReverse(boolean reverse) {
            this.reverse = reverse;
            return this;
        }

        public Builder setEncryptionTypeValue(Resolution.ServerBeanKeyHelper encType) {
            // Stores the value as given, including null, unlike setEncryptionTypeByName, which
            // ignores names it cannot resolve.
            this.encryptionType = encType;
            return this;
        }

        public Builder setEncryptionTypeByName(String typeStr) {
            // An unknown name, for which fromName returns null, keeps the current value. A
            // misspelt name therefore leaves DEFAULT_ENCRYPTION_TYPE in place unless another type
            // was set earlier.
            Resolution.ServerBeanKeyHelper encryptionType = Resolution.ServerBeanKeyHelper.fromName(typeStr);
            if (encryptionType != null) {
                this.encryptionType = encryptionType;
            }
            return this;
        }

        public Builder setMultiMonitor(boolean multiMonitor) {
            this.multiMonitor = multiMonitor;
            return this;
        }

        public Builder setMaxHeight(int maxHeight) {
            this.maxHeight = maxHeight;
            return this;
        }

        public Builder setMaxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder setColorDepth(int colorDepth) {
            this.colorDepth = colorDepth;
            return this;
        }

        public Builder setAutoReconnect(boolean autoReconnect) {
            this.autoReconnect = autoReconnect;
            return this;
        }

        public Builder setQuicFlag(int quicFlag) {
            // No lock is applied here. The builder accepts 2, and the built config then keeps that
            // value against later setQuicFlag and setQuicEnabled calls.
            this.quicFlag = quicFlag;
            return this;
        }

        public Builder setSessionType(int sessionType) {
            this.sessionType = sessionType;
            return this;
        }

        public Builder setSessionTag(String sessionTag) {
            this.sessionTag = sessionTag;
            return this;
        }

        public Builder setReuseSession(boolean reuseSession) {
            this.reuseSession = reuseSession;
            return this;
        }

        public Builder setReuseTask(boolean reuseTask) {
            this.reuseTask = reuseTask;
            return this;
        }

        public Builder setDisplayIndex(int index) {
            this.displayIndex = index;
            return this;
        }

        public Builder setVideoEnabled(boolean videoEnabled) {
            this.videoEnabled = videoEnabled;
            return this;
        }

        public Builder setFullScreen(boolean fullScreen) {
            this.fullScreen = fullScreen;
            return this;
        }

        public Builder setSessionName(String sessionName) {
            this.sessionName = sessionName;
            return this;
        }

        public Builder setHardwareAccel(boolean enabled) {
            this.hardwareAccel = enabled;
            return this;
        }

        public Builder setSubSessionId(int subSessionId) {
            // Stored as given; the 1..3 range named in the field comment is not checked here.
            this.subSessionId = subSessionId;
            return this;
        }

        public Builder setConnectMode(int connectMode) {
            this.connectMode = connectMode;
            return this;
        }

        public Builder setLocalServer(String localServer) {
            this.localServer = localServer;
            return this;
        }

        public Builder setBandwidth(int bandwidth) {
            this.bandwidth = bandwidth;
            return this;
        }

        public Builder setEncrypted(boolean encrypted) {
            this.encrypted = encrypted;
            return this;
        }

        public Builder setLockOnExit(boolean lockOnExit) {
            this.lockOnExit = lockOnExit;
            return this;
        }
    }

    /**
     * Set clipboard enabled status
     */
    final public void setClipboardEnabled(boolean clipboardEnabled) {
        this.clipboardEnabled = clipboardEnabled;
    }

    public SessionConfig setQuicFlag(int flag) {
        // For example, a config built with flag 2 ignores setQuicFlag(1), logs, and keeps 2, while
        // one built with 0 becomes 1. Any int is accepted otherwise, so setting 2 from 0 stores it
        // and blocks all later changes.
        if (isQuicNotSupported()) {
            LOG.warn("setQuic skip, should not overwrite the flag of QUIC_FLAG_NOT_SUPPORT");
            return this;
        }
        quicFlag = flag;
        return this;
    }

    public SessionConfig setQuicDisabled(boolean flag) {
        // Has no lock and does not touch quicFlag, unlike the two flag setters.
        this.quicDisabled = flag;
        return this;
    }

    public void setConnectTimeout(Integer timeout) {
        this.connectTimeout = timeout;
    }

    public void setQuicEnabled(Boolean enabled) {
        // Null means no choice was made and leaves the flag as it is.
        if (enabled == null) return;

        if (isQuicNotSupported()) {
            LOG.warn("updateQuic skip, should not overwrite the flag of QUIC_FLAG_NOT_SUPPORT");
            return;
        }
        // true stores 1 and false stores 0, so this setter can never produce the locked value 2.
        quicFlag = (enabled)? 1: 0;
    }

    public SessionConfig setEncryptionType(Resolution.ServerBeanKeyHelper encType) {
        this.encryptionType = encType;
        return this;
    }

    public SessionConfig setEncryptionTypeByName(String typeStr) {
        // An unknown name leaves the current type in place, as in the builder's version.
        Resolution.ServerBeanKeyHelper encType = Resolution.ServerBeanKeyHelper.fromName(typeStr);
        if (encType != null) {
            this.setEncryptionType(encType);
        }
        return this;
    }

    /**
     * Reached only through build(). Values are copied out of the builder here, so later builder
     * changes do not reach this config.
     */
    private SessionConfig(Builder builder) {
        this.pending = builder.pending;
        this.closed = builder.closed;
        this.quality = builder.quality;
        this.inputEnabled = builder.inputEnabled;
        this.clipboardEnabled = builder.clipboardEnabled;
        this.colorDepth = builder.colorDepth;
        this.scaled = builder.scaled;
        this.lowLatency = builder.lowLatency;
        this.multiMonitor = builder.multiMonitor;
        this.maxWidth = builder.maxWidth;
        this.maxHeight = builder.maxHeight;
        this.hostAddress = builder.hostAddress;
        this.videoEnabled = !builder.videoEnabled;
        this.fullScreen = builder.fullScreen;
        this.clientVersion = builder.clientVersion;
        this.guestMode = builder.guestMode;
        this.recording = builder.recording;
        this.reverse = builder.reverse;
        this.clipboardSync = builder.clipboardSync;
        this.retryCount = builder.retryCount;
        this.bandwidth = builder.bandwidth;
        this.encrypted = builder.encrypted;
        this.compressed = builder.compressed;
        this.proxyHost = builder.proxyHost;
        this.touchMode = builder.touchMode;
        this.lockOnExit = builder.lockOnExit;
        this.displayIndex = builder.displayIndex;
        this.sessionType = builder.colorDepth; // the type the session builders send as colorDepth
        this.sessionTag = builder.sessionTag;
        this.reuseSession = builder.reuseSession;
        this.reuseTask = builder.reuseTask;
        this.quicFlag = builder.quicFlag;
        this.autoReconnect = builder.autoReconnect;

        this.sessionName = builder.sessionName;
        this.encryptionType = builder.encryptionType;

        this.connectionId = builder.connectionId;
        this.bufferSize = builder.bufferSize;
        this.bufferCount = builder.bufferCount;
        this.hardwareAccel = builder.hardwareAccel;
        this.subSessionId = builder.subSessionId;
        this.connectMode = builder.connectMode;
        this.localServer = builder.localServer;
        this.quicDisabled = builder.quicDisabled;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass rather than instanceof, so an instance of a subclass never equals a plain
        // SessionConfig.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SessionConfig that = (SessionConfig) o;

        // encryptionType is compared by reference with ==, and the string and boxed fields go
        // through ObjectUtils.isEqual. Writable fields such as closed, pending and retryCount take
        // part, so a config stops being equal to its copy once one of them changes.
        return   pending == that.pending
                && closed == that.closed
                && quality == that.quality
                && inputEnabled == that.inputEnabled
                && clipboardEnabled == that.clipboardEnabled
                && fullScreen == that.fullScreen
                && colorDepth == that.colorDepth
                && scaled == that.scaled
                && lowLatency == that.lowLatency
                && multiMonitor == that.multiMonitor
                && maxWidth == that.maxWidth
                && maxHeight == that.maxHeight
                && videoEnabled == that.videoEnabled
                && recording == that.recording
                && guestMode == that.guestMode
                && reverse == that.reverse
                && clipboardSync == that.clipboardSync
                && retryCount == that.retryCount
                && bandwidth == that.bandwidth
                && encrypted == that.encrypted
                && compressed == that.compressed
                && touchMode == that.touchMode
                && lockOnExit == that.lockOnExit
                && displayIndex == that.displayIndex
                && quicFlag == that.quicFlag
                && quicDisabled == that.quicDisabled
                && encryptionType == that.encryptionType
                && ObjectUtils.isEqual(hostAddress, that.hostAddress)
                && ObjectUtils.isEqual(clientVersion, that.clientVersion)
                && ObjectUtils.isEqual(proxyHost, that.proxyHost)
                && ObjectUtils.isEqual(sessionName, that.sessionName)
                && ObjectUtils.isEqual(connectionId, that.connectionId)
                && ObjectUtils.isEqual(bufferSize, that.bufferSize)
                && ObjectUtils.isEqual(bufferCount, that.bufferCount)
                && ObjectUtils.isEqual(hardwareAccel, that.hardwareAccel);
    }

    @Override
    public int hashCode() {
        // Hashes the same set of fields that equals compares, so equal configs hash alike; adding
        // a field to one needs it in the other as well. Writable fields such as closed, pending
        // and quicFlag are included, so a config changed while used as a hash key can no longer be
        // found.
        return ObjectUtils.hash(
              pending
            , closed
            , quality
            , inputEnabled
            , clipboardEnabled
            , fullScreen
            , colorDepth
            , scaled
            , lowLatency
            , multiMonitor
            , maxWidth
            , maxHeight
            , hostAddress
            , videoEnabled
            , clientVersion
            , recording
            , guestMode
            , reverse
            , clipboardSync
            , retryCount
            , bandwidth
            , encrypted
            , compressed
            , proxyHost
            , touchMode
            , lockOnExit
            , quicFlag
            , quicDisabled
            , displayIndex
            , encryptionType
            , sessionName
            , connectionId
            , bufferSize
            , bufferCount
            , hardwareAccel
        );
    }

    @Override
    public String toString() {
        // Returns Object's default class-and-hash text, not the option values.
        return super.toString();
    }

}
