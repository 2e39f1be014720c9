/*
 * Gathers a session's connection settings in package-private fields that the nested builders write
 * and the getters read. Builder and ConnectOptionBuilder both hold a reference to one option and
 * write straight into it, so any holder of that option sees an edit at once, and build() returns
 * that same object rather than a copy. Among the builders, only ConnectOptionBuilder sets the
 * gateway, mesh, fallback, enabled and flags fields. RuntimeOption is created once with the option
 * and keeps its state in volatile fields, so a change made on one thread is visible to readers on
 * another.
 */
package com.galsario.remote.bean;

import android.graphics.Point;

import androidx.annotation.NonNull;

/**
 * The options a session is opened with. The connect steps refine them while connecting:
 * {@link #toBuilder()} and {@link #getBuilder()} edit this same option (their changes apply
 * without build()). {@link #getRuntimeOption()} holds what may still change while connected.
 */
public class SessionConnectOption {
    boolean reverse;
    boolean clipboardSync;
    int retryCount;
    int bandwidth;
    boolean encrypted;
    boolean compressed;
    String proxyHost;
    int sessionType;
    boolean touchMode;
    boolean lockOnExit;
    String locale;
    boolean quicEnabled;
    boolean touchpadEnabled;
    boolean viewOnly;
    int connectionId;
    int bufferSize;
    int bufferCount;
    boolean fixedSize;
    Point resolution;
    String rdpAddress;
    boolean videoOnly;
    boolean recordingEnabled;
    boolean mouseOnly;
    boolean oscSkip;
    boolean skipSecurity;
    boolean gatewayRelay;
    String flags;
    /**
     * Unlike the other flags this starts true, as does relayFallback, so a fresh option is enabled
     * and allows relay fallback until the connect task turns them off.
     */
    boolean enabled = true;
    boolean relayFallback = true;
    boolean meshRelay;
    boolean premiumRelay;
    boolean commandRelayUrl;
    String sessionPermission;
    /**
     * Final and created together with the option, so getRuntimeOption returns the same instance
     * for the option's whole lifetime.
     */
    private final RuntimeOption runtimeOption = new RuntimeOption();

    /**
     * Each call makes a new Builder, but all of them write into this one option, so two builders
     * whose setter calls interleave overwrite each other's values.
     */
    public Builder toBuilder() {
        return new Builder(this);
    }

    /**
     * Like toBuilder, but typed as ConnectOptionBuilder so the relay and flag setters can be
     * reached. Only those five setters return ConnectOptionBuilder, so chaining an inherited
     * setter first yields a plain Builder that no longer offers them.
     */
    public ConnectOptionBuilder getBuilder() {
        return new ConnectOptionBuilder(this);
    }

    public RuntimeOption getRuntimeOption() {
        return runtimeOption;
    }

    /** The session banner flags (hex text, see BitFlagParser). */
    public String getFlags() {
        return flags;
    }

    public String getRdpAddress() {
        return rdpAddress;
    }

    public boolean isQuicEnabled() {
        return quicEnabled;
    }

    public boolean isPremiumRelay() {
        return premiumRelay;
    }

    public boolean useCommandRelayUrl() {
        return commandRelayUrl;
    }

    public String getSessionPermission() {
        return sessionPermission;
    }

    public int getSessionType() {
        return sessionType;
    }

    public Point getResolution() {
        return resolution;
    }

    public boolean isFixedSize() {
        return fixedSize;
    }

    public boolean isViewOnly() {
        return viewOnly;
    }

    public boolean isMeshRelay() {
        return meshRelay;
    }

    public boolean isGatewayRelay() {
        return gatewayRelay;
    }

    public boolean isRelayFallback() {
        return relayFallback;
    }

    public boolean isSkipSecurity() {
        return skipSecurity;
    }

    public boolean isOscSkip() {
        return oscSkip;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @NonNull
    @Override
    public String toString() {
        // Logs only some of the fields; the proxy host, RDP address and permission text are not
        // printed.
        return "SessionConnectOption{type=" + sessionType + ", quic=" + quicEnabled + ", viewOnly=" + viewOnly + ", res=" + resolution
                + ", fixed=" + fixedSize + ", mesh=" + meshRelay + ", gateway=" + gatewayRelay + ", flags=" + flags + "}";
    }

    /** What may change while the session runs. */
    public static class RuntimeOption {
        /**
         * Volatile only makes each write visible to other threads; a read followed by a write is
         * still not atomic. Active, colorDepthEnabled and quicSupported start true, and
         * permissions stays null until it is set.
         */
        private volatile boolean active = true;
        private volatile String permissions;
        private volatile boolean colorDepthEnabled = true;
        private volatile boolean quicSupported = true;

        public boolean isActive() {
            return active;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        /** The session's permission bits (hex text, see BitFlagParser). */
        public String getPermissions() {
            return permissions;
        }

        public void setPermissions(String permissions) {
            this.permissions = permissions;
        }

        public boolean isColorDepthEnabled() {
            return colorDepthEnabled;
        }

        public void setColorDepthEnabled(boolean colorDepthEnabled) {
            this.colorDepthEnabled = colorDepthEnabled;
        }

        public boolean isQuicSupported() {
            return quicSupported;
        }

        public void setQuicSupported(boolean quicSupported) {
            this.quicSupported = quicSupported;
        }
    }

    /** Writes into its option; build() hands the option back. */
    public static class Builder {
        /**
         * Shared, not copied: the option this builder writes into and build() returns.
         */
        final SessionConnectOption o;

        /**
         * Starts from a new option with its field defaults, for callers that have no option yet.
         */
        public Builder() {
            this(new SessionConnectOption());
        }

        /**
         * Package-private, so only code in this package can wrap an existing option.
         */
        Builder(SessionConnectOption target) {
            this.o = target;
        }

        public Builder setReverse(boolean v) { o.reverse = v; return this; }

        public Builder setClipboardSync(boolean v) { o.clipboardSync = v; return this; }

        public Builder setRetryCount(int v) { o.retryCount = v; return this; }

        public Builder setBandwidth(int v) { o.bandwidth = v; return this; }

        public Builder setEncrypted(boolean v) { o.encrypted = v; return this; }

        public Builder setCompressed(boolean v) { o.compressed = v; return this; }

        public Builder setProxyHost(String v) { o.proxyHost = v; return this; }

        public Builder setSessionType(int v) { o.sessionType = v; return this; }

        public Builder setTouchMode(boolean v) { o.touchMode = v; return this; }

        public Builder setLockOnExit(boolean v) { o.lockOnExit = v; return this; }

        public Builder setLocale(String v) { o.locale = v; return this; }

        public Builder setQuicEnabled(boolean v) { o.quicEnabled = v; return this; }

        public Builder setTouchpadEnabled(boolean v) { o.touchpadEnabled = v; return this; }

        public Builder setViewOnly(boolean v) { o.viewOnly = v; return this; }

        /** Null (not chosen by the caller) keeps connection 0. */
        public Builder setConnectionId(Integer v) { o.connectionId = v != null ? v : 0; return this; }

        /**
         * Size and count are set in one call, so they always change together.
         */
        public Builder setBuffer(int size, int count) { o.bufferSize = size; o.bufferCount = count; return this; }

        public Builder setFixedSize(boolean v) { o.fixedSize = v; return this; }

        /**
         * Stores the Point reference as given, so a caller that later changes that Point also
         * changes this option's resolution.
         */
        public Builder setResolution(Point v) { o.resolution = v; return this; }

        public Builder setRdpAddress(String v) { o.rdpAddress = v; return this; }

        public Builder setVideoOnly(boolean v) { o.videoOnly = v; return this; }

        public Builder setRecordingEnabled(boolean v) { o.recordingEnabled = v; return this; }

        public Builder setMouseOnly(boolean v) { o.mouseOnly = v; return this; }

        public Builder setOscSkip(boolean v) { o.oscSkip = v; return this; }

        public Builder setSkipSecurity(boolean v) { o.skipSecurity = v; return this; }

        public Builder setPremiumRelay(boolean v) { o.premiumRelay = v; return this; }

        public Builder setCommandRelayUrl(boolean v) { o.commandRelayUrl = v; return this; }

        public Builder setSessionPermission(String v) { o.sessionPermission = v; return this; }

        /**
         * Returns the option this builder wraps, so calling it more than once, or calling setters
         * after it, keeps changing that one object.
         */
        public SessionConnectOption build() {
            return o;
        }
    }

    /** The connect task's view: relay choices and the session banner flags. */
    public static class ConnectOptionBuilder extends Builder {
        /**
         * Package-private; in this file, getBuilder is the way one is created.
         */
        ConnectOptionBuilder(SessionConnectOption target) {
            super(target);
        }

        public ConnectOptionBuilder setGatewayRelay(boolean v) { o.gatewayRelay = v; return this; }

        public ConnectOptionBuilder setFlags(String v) { o.flags = v; return this; }

        public ConnectOptionBuilder setEnabled(boolean v) { o.enabled = v; return this; }

        public ConnectOptionBuilder setRelayFallback(boolean v) { o.relayFallback = v; return this; }

        public ConnectOptionBuilder setMeshRelay(boolean v) { o.meshRelay = v; return this; }
    }
}
