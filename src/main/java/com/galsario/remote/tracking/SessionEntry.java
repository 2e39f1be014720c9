package com.galsario.remote.tracking;

/**
 * A session from start to end. toString() writes "t=2" and then each value as key=value.
 */
public class SessionEntry extends BaseEntry {
    private Integer status;
    private Integer connType;
    private Integer mode;
    private Integer errorCode;
    private Integer sessionType;
    private Integer sessionFlags;
    private Integer latency;
    private Integer frameRate;
    private Integer rtt;
    private Float loss;
    private Long packetCount;
    private Long duration;
    private String relayFqdn;
    private String relayMesh;
    private String streamerIp;
    private String streamerOsVersion;
    private String streamerUid;
    private String streamerVersion;

    public SessionEntry() {
        super(false);
    }

    public SessionEntry setStatus(Integer value) {
        this.status = value;
        return this;
    }

    public SessionEntry setConnType(Integer value) {
        this.connType = value;
        return this;
    }

    public SessionEntry setMode(Integer value) {
        this.mode = value;
        return this;
    }

    public SessionEntry setErrorCode(Integer value) {
        this.errorCode = value;
        return this;
    }

    public SessionEntry setSessionType(Integer value) {
        this.sessionType = value;
        return this;
    }

    public SessionEntry setSessionFlags(Integer value) {
        this.sessionFlags = value;
        return this;
    }

    public SessionEntry setLatency(Integer value) {
        this.latency = value;
        return this;
    }

    public SessionEntry setFrameRate(Integer value) {
        this.frameRate = value;
        return this;
    }

    public SessionEntry setRtt(Integer value) {
        this.rtt = value;
        return this;
    }

    public SessionEntry setLoss(Float value) {
        this.loss = value;
        return this;
    }

    public SessionEntry setPacketCount(Long value) {
        this.packetCount = value;
        return this;
    }

    public SessionEntry setDuration(Long value) {
        this.duration = value;
        return this;
    }

    public SessionEntry setRelayFqdn(String value) {
        this.relayFqdn = value;
        return this;
    }

    public SessionEntry setRelayMesh(String value) {
        this.relayMesh = value;
        return this;
    }

    public SessionEntry setStreamerIp(String value) {
        this.streamerIp = value;
        return this;
    }

    public SessionEntry setStreamerOsVersion(String value) {
        this.streamerOsVersion = value;
        return this;
    }

    public SessionEntry setStreamerUid(String value) {
        this.streamerUid = value;
        return this;
    }

    public SessionEntry setStreamerVersion(String value) {
        this.streamerVersion = value;
        return this;
    }

    @Override
    public String toString() {
        return "t=2"
                + ",s=" + TrackingUtil.format(status)
                + ",ct=" + TrackingUtil.format(connType)
                + ",md=" + TrackingUtil.format(mode)
                + ",ec=" + TrackingUtil.format(errorCode)
                + ",ty=" + TrackingUtil.format(sessionType)
                + ",sf=" + TrackingUtil.format(sessionFlags)
                + ",lat=" + TrackingUtil.format(latency)
                + ",fps=" + TrackingUtil.format(frameRate)
                + ",rtt=" + TrackingUtil.format(rtt)
                + ",los=" + TrackingUtil.format(loss)
                + ",pc=" + TrackingUtil.format(packetCount)
                + ",du=" + TrackingUtil.format(duration)
                + ",r=" + TrackingUtil.format(relayFqdn)
                + ",mr=" + TrackingUtil.format(relayMesh)
                + ",sip=" + TrackingUtil.format(streamerIp)
                + ",so=" + TrackingUtil.format(streamerOsVersion)
                + ",sid=" + TrackingUtil.format(streamerUid)
                + ",sv=" + TrackingUtil.format(streamerVersion)
                + super.toString();
    }
}
