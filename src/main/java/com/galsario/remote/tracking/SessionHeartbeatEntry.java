package com.galsario.remote.tracking;

/**
 * Averages over one heartbeat period of a running session. toString() writes "t=6" and then each value as key=value.
 */
public class SessionHeartbeatEntry extends BaseEntry {
    private Integer status;
    private Integer connType;
    private String relayFqdn;
    private String relayMesh;
    private String streamerIp;
    private String streamerUid;
    private String streamerVersion;
    private Integer duration;
    private Integer averagePing;
    private Float averageBps;
    private Float averageFps;

    public SessionHeartbeatEntry() {
        super(false);
    }

    public SessionHeartbeatEntry setStatus(Integer value) {
        this.status = value;
        return this;
    }

    public SessionHeartbeatEntry setConnType(Integer value) {
        this.connType = value;
        return this;
    }

    public SessionHeartbeatEntry setRelayFqdn(String value) {
        this.relayFqdn = value;
        return this;
    }

    public SessionHeartbeatEntry setRelayMesh(String value) {
        this.relayMesh = value;
        return this;
    }

    public SessionHeartbeatEntry setStreamerIp(String value) {
        this.streamerIp = value;
        return this;
    }

    public SessionHeartbeatEntry setStreamerUid(String value) {
        this.streamerUid = value;
        return this;
    }

    public SessionHeartbeatEntry setStreamerVersion(String value) {
        this.streamerVersion = value;
        return this;
    }

    public SessionHeartbeatEntry setDuration(Integer value) {
        this.duration = value;
        return this;
    }

    public SessionHeartbeatEntry setAveragePing(Integer value) {
        this.averagePing = value;
        return this;
    }

    public SessionHeartbeatEntry setAverageBps(Float value) {
        this.averageBps = value;
        return this;
    }

    public SessionHeartbeatEntry setAverageFps(Float value) {
        this.averageFps = value;
        return this;
    }

    @Override
    public String toString() {
        return "t=6"
                + ",s=" + TrackingUtil.format(status)
                + ",ct=" + TrackingUtil.format(connType)
                + ",r=" + TrackingUtil.format(relayFqdn)
                + ",mr=" + TrackingUtil.format(relayMesh)
                + ",sip=" + TrackingUtil.format(streamerIp)
                + ",sid=" + TrackingUtil.format(streamerUid)
                + ",sv=" + TrackingUtil.format(streamerVersion)
                + ",du=" + TrackingUtil.format(duration)
                + ",png=" + TrackingUtil.format(averagePing)
                + ",bps=" + TrackingUtil.format(averageBps)
                + ",fps=" + TrackingUtil.format(averageFps)
                + super.toString();
    }
}
