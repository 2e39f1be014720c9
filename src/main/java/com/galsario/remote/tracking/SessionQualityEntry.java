package com.galsario.remote.tracking;

/**
 * Connection quality of a running session. toString() writes "t=5" and then each value as key=value.
 */
public class SessionQualityEntry extends BaseEntry {
    private Integer connType;
    private Float loss;
    private String streamerIp;
    private String relayFqdn;
    private String relayMesh;
    private Integer status;
    private String streamerUid;
    private String streamerVersion;

    public SessionQualityEntry() {
        super(false);
    }

    public SessionQualityEntry setConnType(Integer value) {
        this.connType = value;
        return this;
    }

    public SessionQualityEntry setLoss(Float value) {
        this.loss = value;
        return this;
    }

    public SessionQualityEntry setStreamerIp(String value) {
        this.streamerIp = value;
        return this;
    }

    public SessionQualityEntry setRelayFqdn(String value) {
        this.relayFqdn = value;
        return this;
    }

    public SessionQualityEntry setRelayMesh(String value) {
        this.relayMesh = value;
        return this;
    }

    public SessionQualityEntry setStatus(Integer value) {
        this.status = value;
        return this;
    }

    public SessionQualityEntry setStreamerUid(String value) {
        this.streamerUid = value;
        return this;
    }

    public SessionQualityEntry setStreamerVersion(String value) {
        this.streamerVersion = value;
        return this;
    }

    @Override
    public String toString() {
        return "t=5"
                + ",ct=" + TrackingUtil.format(connType)
                + ",los=" + TrackingUtil.format(loss)
                + ",sip=" + TrackingUtil.format(streamerIp)
                + ",r=" + TrackingUtil.format(relayFqdn)
                + ",mr=" + TrackingUtil.format(relayMesh)
                + ",s=" + TrackingUtil.format(status)
                + ",sid=" + TrackingUtil.format(streamerUid)
                + ",sv=" + TrackingUtil.format(streamerVersion)
                + super.toString();
    }
}
