/*
 * Collects the measurements of one QUIC connection attempt through chained setters, then turns
 * them into a single comma-separated record string. The entry's own values come first in the
 * string, and the app version, feature and team fields shared through BaseEntry come after them.
 * Every value is optional. A setter can also overwrite a value that was set earlier, because each
 * one simply replaces its field.
 */
package com.galsario.remote.tracking;

/**
 * A QUIC connection attempt: its measurements and how it ended. toString() writes "t=4" and then each value as key=value.
 */
public class QuicEntry extends BaseEntry {
    /**
     * All fields are boxed types, so any value that is never set stays null and is handed to
     * TrackingUtil.format as null rather than as zero.
     */
    private Integer connType;
    private String streamerUid;
    private String streamerVersion;
    private String streamerIp;
    private Float schemaVersion;
    private Integer status;
    private String quicVersion;
    private Integer latency;
    private Float lossRate;
    private Integer jitter;
    private Integer bitrate;
    private Long packetCount;
    private Integer retries;
    private Integer timeout;
    private String relayFqdn;
    private Integer flags;
    private Integer state;
    private Long exitCode;

    public QuicEntry() {
        // Starts as a non-team record. BaseEntry.validate only throws when team is true and
        // featureCode is null, so this entry passes validation unless setTeam(true) is called
        // without a setFeatureCode.
        super(false);
    }

    /**
     * Each setter returns this as QuicEntry so calls can chain. The inherited BaseEntry setters
     * return BaseEntry, so in a single chain the QUIC setters must come before any of them, or the
     * chain no longer compiles.
     */
    public QuicEntry setConnType(Integer value) {
        this.connType = value;
        return this;
    }

    public QuicEntry setStreamerUid(String value) {
        this.streamerUid = value;
        return this;
    }

    public QuicEntry setStreamerVersion(String value) {
        this.streamerVersion = value;
        return this;
    }

    public QuicEntry setStreamerIp(String value) {
        this.streamerIp = value;
        return this;
    }

    public QuicEntry setSchemaVersion(Float value) {
        this.schemaVersion = value;
        return this;
    }

    public QuicEntry setStatus(Integer value) {
        this.status = value;
        return this;
    }

    public QuicEntry setQuicVersion(String value) {
        this.quicVersion = value;
        return this;
    }

    public QuicEntry setLatency(Integer value) {
        this.latency = value;
        return this;
    }

    public QuicEntry setLossRate(Float value) {
        this.lossRate = value;
        return this;
    }

    public QuicEntry setJitter(Integer value) {
        this.jitter = value;
        return this;
    }

    public QuicEntry setBitrate(Integer value) {
        this.bitrate = value;
        return this;
    }

    public QuicEntry setPacketCount(Long value) {
        this.packetCount = value;
        return this;
    }

    public QuicEntry setRetries(Integer value) {
        this.retries = value;
        return this;
    }

    public QuicEntry setTimeout(Integer value) {
        this.timeout = value;
        return this;
    }

    public QuicEntry setRelayFqdn(String value) {
        this.relayFqdn = value;
        return this;
    }

    public QuicEntry setFlags(Integer value) {
        this.flags = value;
        return this;
    }

    public QuicEntry setState(Integer value) {
        this.state = value;
        return this;
    }

    public QuicEntry setExitCode(Long value) {
        this.exitCode = value;
        return this;
    }

    @Override
    public String toString() {
        // The keys come in a fixed order, and super.toString() appends the shared suffix last. A
        // default entry therefore ends with ",tm=0", as in
        // "t=4,ct=...,ec=...,av=...,fc=...,fv=...,tm=0".
        return "t=4"
                + ",ct=" + TrackingUtil.format(connType)
                + ",sid=" + TrackingUtil.format(streamerUid)
                + ",sv=" + TrackingUtil.format(streamerVersion)
                + ",sip=" + TrackingUtil.format(streamerIp)
                + ",ver=" + TrackingUtil.format(schemaVersion)
                + ",s=" + TrackingUtil.format(status)
                + ",qv=" + TrackingUtil.format(quicVersion)
                + ",lat=" + TrackingUtil.format(latency)
                + ",los=" + TrackingUtil.format(lossRate)
                + ",jit=" + TrackingUtil.format(jitter)
                + ",br=" + TrackingUtil.format(bitrate)
                + ",pc=" + TrackingUtil.format(packetCount)
                + ",rt=" + TrackingUtil.format(retries)
                + ",to=" + TrackingUtil.format(timeout)
                + ",r=" + TrackingUtil.format(relayFqdn)
                + ",fl=" + TrackingUtil.format(flags)
                + ",st=" + TrackingUtil.format(state)
                + ",ec=" + TrackingUtil.format(exitCode)
                + super.toString();
    }
}
